// Stand-in SAP system (not SAP code): RFC_GET_NAMETAB gives a structure's runtime nametab: header X030L and one
// X031L line per field. Their numbers are RAW fields holding big-endian integers; lengths are 1 byte per character.
package standin.sap;

final class RfcGetNametab implements FunctionModule {
    @Override
    public FmInterface signature() {
        return new FmInterface("RFC_GET_NAMETAB", "Runtime nametab of a structure")
                .importing("TABNAME", "CHAR 30", false, "Name of the table or structure")
                .exporting("HEADER", "X030L", "Nametab header")
                .tables("NAMETAB", "X031L", false, "Nametab fields")
                .raising("TABLE_NOT_ACTIVE");
    }

    @Override
    public void execute(FmCall call) throws SapError {
        DdicStructure s = RfcGetStructureDefinition.lookup(call);
        int[] off = s.offsets(1);
        int keyCount = 0;
        int keyLength = 0;
        call.table("NAMETAB").clear();
        for (int i = 0; i < off.length; i++) {
            DdicField f = s.fields().get(i);
            Record r = call.appendRow("NAMETAB");
            r.set("TABNAME", s.name());
            r.set("POSITION", RfcType.hexNumber(i + 1, 2));
            r.set("FLAG1", f.key() ? "01" : "00");
            r.set("DBTABPOS", RfcType.hexNumber(i + 1, 2));
            r.set("OFFSET", RfcType.hexNumber(off[i], 4));
            r.set("DBLENGTH", RfcType.hexNumber(f.byteLength(1), 2));
            r.set("DBLENGTH2", RfcType.hexNumber(f.byteLength(1), 4));
            r.set("EXLENGTH", RfcType.hexNumber(f.length(), 2));
            r.set("DECIMALS", RfcType.hexNumber(f.decimals(), 1));
            r.set("FLDALIGN", RfcType.hexNumber(RfcType.alignment(f.rfcType(), 1), 1));
            r.set("FIELDNAME", f.name());
            r.set("DTYP", f.dataType());
            r.set("EXID", String.valueOf(f.exid()));
            r.set("DIGITS", RfcType.hexNumber(f.rfcType() == RfcType.BCD ? f.length() : 0, 2));
            if (f.key()) {
                keyCount++;
                keyLength = off[i] + f.byteLength(1);
            }
        }
        Record h = call.structure("HEADER");
        h.set("TABNAME", s.name());
        h.set("FLDCNT", RfcType.hexNumber(off.length, 2));
        h.set("TABLEN", RfcType.hexNumber(s.length(1), 4));
        h.set("KEYCNT", RfcType.hexNumber(keyCount, 1));
        h.set("KEYLEN", RfcType.hexNumber(keyLength, 2));
        h.set("TABTYPE", s.isTable() ? "T" : "S");
        h.set("UNICODELG", RfcType.hexNumber(1, 1));
        h.set("COMPCNT", RfcType.hexNumber(off.length, 2));
        h.set("LEAFCNT", RfcType.hexNumber(off.length, 2));
    }
}
