// Stand-in SAP system (not SAP code): RFC_GET_UNICODE_STRUCTURE gives a flat structure's field offsets and
// lengths for 1, 2 and 4 bytes per character.
package standin.sap;

final class RfcGetUnicodeStructure implements FunctionModule {
    @Override
    public FmInterface signature() {
        return new FmInterface("RFC_GET_UNICODE_STRUCTURE", "Fields of a structure in 1, 2 and 4 bytes per character")
                .importing("TABNAME", "CHAR 30", false, "Name of the table or structure")
                .exporting("B1_TABLENGTH", "INT4", "Length, 1 byte per character")
                .exporting("B2_TABLENGTH", "INT4", "Length, 2 bytes per character")
                .exporting("B4_TABLENGTH", "INT4", "Length, 4 bytes per character")
                .tables("FIELDS", "RFC_FIELDS_U", false, "Fields of the structure")
                .raising("TABLE_NOT_ACTIVE", "UNSUPPORTED_TYPE");
    }

    @Override
    public void execute(FmCall call) throws SapError {
        DdicStructure s = RfcGetStructureDefinition.lookup(call);
        if (!s.isFlat()) {
            throw SapError.abap("UNSUPPORTED_TYPE", "Structure " + s.name() + " is not flat");
        }
        int[] b1 = s.offsets(1);
        int[] b2 = s.offsets(2);
        int[] b4 = s.offsets(4);
        call.table("FIELDS").clear();
        for (int i = 0; i < b1.length; i++) {
            DdicField f = s.fields().get(i);
            Record r = call.appendRow("FIELDS");
            r.set("TABNAME", s.name());
            r.set("FIELDNAME", f.name());
            r.set("POSITION", i + 1);
            r.set("EXID", String.valueOf(f.exid()));
            r.set("DECIMALS", f.decimals());
            r.set("OFFSET_B1", b1[i]);
            r.set("LENGTH_B1", f.byteLength(1));
            r.set("OFFSET_B2", b2[i]);
            r.set("LENGTH_B2", f.byteLength(2));
            r.set("OFFSET_B4", b4[i]);
            r.set("LENGTH_B4", f.byteLength(4));
        }
        call.set("B1_TABLENGTH", s.length(1));
        call.set("B2_TABLENGTH", s.length(2));
        call.set("B4_TABLENGTH", s.length(4));
    }
}
