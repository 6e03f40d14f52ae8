// Stand-in SAP system (not SAP code): IDOC_INBOUND_SINGLE takes one IDoc, checks it against its type, keeps it
// (IdocStore) and returns its number. An IDoc that does not fit its type fails with IDOC_NOT_SAVED. The IDoc is
// kept at once, whatever PI_DO_COMMIT says; no application runs, so PE_ERROR_PRIOR_TO_APPLICATION stays blank.
package standin.sap;

final class IdocInboundSingle implements FunctionModule {
    @Override
    public FmInterface signature() {
        return new FmInterface("IDOC_INBOUND_SINGLE", "Inbound IDoc, synchronous")
                .importing("PI_IDOC_CONTROL_REC_40", "EDI_DC40", false, "Control record")
                .importing("PI_DO_COMMIT", "CHAR 1", true, "Commit after saving")
                .exporting("PE_IDOC_NUMBER", "NUMC 16", "IDoc number")
                .exporting("PE_ERROR_PRIOR_TO_APPLICATION", "CHAR 1", "Error before the application ran")
                .tables("PT_IDOC_DATA_RECORDS_40", "EDI_DD40", false, "Data records")
                .raising(IdocStore.NOT_SAVED);
    }

    @Override
    public void execute(FmCall call) throws SapError {
        call.set("PE_IDOC_NUMBER", IdocStore.keep(call, call.structure("PI_IDOC_CONTROL_REC_40"),
                call.table("PT_IDOC_DATA_RECORDS_40")));
        call.set("PE_ERROR_PRIOR_TO_APPLICATION", "");
    }
}
