// Stand-in SAP system (not SAP code): RFC_GET_STRUCTURE_DEFINITION gives a DDIC structure's fields with their
// offsets and lengths (1 byte per character).
package standin.sap;

final class RfcGetStructureDefinition implements FunctionModule {
    @Override
    public FmInterface signature() {
        return new FmInterface("RFC_GET_STRUCTURE_DEFINITION", "Fields of a structure")
                .importing("TABNAME", "CHAR 30", false, "Name of the table or structure")
                .exporting("TABLENGTH", "INT4", "Length of the structure in bytes")
                .tables("FIELDS", "RFC_FIELDS", false, "Fields of the structure")
                .raising("TABLE_NOT_ACTIVE");
    }

    @Override
    public void execute(FmCall call) throws SapError {
        DdicStructure s = lookup(call);
        int[] off = s.offsets(1);
        call.table("FIELDS").clear();
        for (int i = 0; i < off.length; i++) {
            DdicField f = s.fields().get(i);
            Record r = call.appendRow("FIELDS");
            r.set("TABNAME", s.name());
            r.set("FIELDNAME", f.name());
            r.set("POSITION", i + 1);
            r.set("OFFSET", off[i]);
            r.set("INTLENGTH", f.byteLength(1));
            r.set("DECIMALS", f.decimals());
            r.set("EXID", String.valueOf(f.exid()));
        }
        call.set("TABLENGTH", s.length(1));
    }

    // The structure named by TABNAME, or TABLE_NOT_ACTIVE.
    static DdicStructure lookup(FmCall call) throws SapError {
        String name = call.get("TABNAME").trim().toUpperCase();
        DdicStructure s = call.sap().structure(name);
        if (s == null) {
            throw SapError.abap("TABLE_NOT_ACTIVE", "Table " + name + " is not active or does not exist");
        }
        return s;
    }
}
