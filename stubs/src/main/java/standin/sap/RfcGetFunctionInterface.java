// Stand-in SAP system (not SAP code): RFC_GET_FUNCTION_INTERFACE lists a function module's parameters and,
// as class X lines after them, its exceptions. Lengths are Unicode (2 bytes per character) unless
// NONE_UNICODE_LENGTH = X.
package standin.sap;

final class RfcGetFunctionInterface implements FunctionModule {
    @Override
    public FmInterface signature() {
        return new FmInterface("RFC_GET_FUNCTION_INTERFACE", "Interface of a function module")
                .importing("FUNCNAME", "CHAR 30", false, "Name of the function module")
                .importing("LANGUAGE", "LANG", true, "Language of the parameter texts")
                .importing("NONE_UNICODE_LENGTH", "CHAR 1", true, "Lengths as in a non-Unicode system")
                .exporting("REMOTE_CALL", "CHAR 1", "Function module is remote-enabled")
                .exporting("UPDATE_TASK", "CHAR 1", "Function module is an update module")
                .tables("PARAMS", "RFC_FUNINT", false, "Parameters of the function module")
                .raising("FU_NOT_FOUND", "NAMETAB_FAULT");
    }

    @Override
    public void execute(FmCall call) throws SapError {
        String name = call.get("FUNCNAME").trim().toUpperCase();
        FmInterface fi = call.sap().describe(name);
        if (fi == null) {
            throw SapError.abap("FU_NOT_FOUND", "Function module \"" + name + "\" not found");
        }
        int bpc = call.get("NONE_UNICODE_LENGTH").equals("X") ? 1 : 2;
        call.table("PARAMS").clear();
        int position = 0;
        for (FmParam p : fi.params()) {
            Record r = call.appendRow("PARAMS");
            r.set("PARAMCLASS", String.valueOf(p.kind()));
            r.set("PARAMETER", p.name());
            if (p.isElementary()) {
                r.set("EXID", String.valueOf(p.type().exid()));
                r.set("INTLENGTH", p.type().byteLength(bpc));
                r.set("DECIMALS", p.type().decimals());
            } else {
                DdicStructure s = call.sap().structure(p.structure());
                r.set("TABNAME", s.name());
                r.set("EXID", String.valueOf(RfcType.exid(p.rfcType())));
                r.set("INTLENGTH", s.length(bpc));
            }
            r.set("POSITION", ++position);
            r.set("PARAMTEXT", p.text());
            r.set("OPTIONAL", p.optional() ? "X" : "");
        }
        for (String key : fi.exceptions()) {
            Record r = call.appendRow("PARAMS");
            r.set("PARAMCLASS", "X");
            r.set("PARAMETER", key);
            r.set("POSITION", ++position);
        }
        call.set("REMOTE_CALL", "R");
        call.set("UPDATE_TASK", "");
    }
}
