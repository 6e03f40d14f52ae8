// Stand-in SAP system (not SAP code): BAPI_TRANSACTION_COMMIT ends the session's unit of work: the changes the
// BAPIs called in this session registered reach the data (COMMIT WORK; with WAIT = 'X' the update is done when
// the call returns, and the stand-in always updates at once). RETURN stays empty unless the update fails.
package standin.sap;

final class BapiTransactionCommit implements FunctionModule {
    @Override
    public FmInterface signature() {
        return new FmInterface("BAPI_TRANSACTION_COMMIT", "Execute external Commit when using BAPIs")
                .importing("WAIT", "CHAR 1", true, "Use of Command `COMMIT AND WAIT`")
                .exporting("RETURN", "BAPIRET2", "Confirmations");
    }

    @Override
    public void execute(FmCall call) {
        try {
            call.session().commit();
        } catch (RuntimeException e) {
            BapiReturn.fill(call.structure("RETURN"), call, "E", "010", "Update terminated: " + e.getMessage(), "", "");
        }
    }
}
