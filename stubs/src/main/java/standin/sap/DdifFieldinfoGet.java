// Stand-in SAP system (not SAP code): DDIF_FIELDINFO_GET describes the fields of a DDIC table or structure in
// DFIES_TAB (and in DFIES_WA the one FIELDNAME names), with lengths as a Unicode system reports them; the check
// table of a field comes from the foreign keys in DD05Q, the kind of type from DD02L. The stand-in's DDIC has no
// data elements or domains (ROLLNAME, DOMNAME and the flags that come from them stay empty) and its texts are
// English: in another language the texts are empty, as for a table that is not translated.
package standin.sap;

import java.util.List;

final class DdifFieldinfoGet implements FunctionModule {
    @Override
    public FmInterface signature() {
        return new FmInterface("DDIF_FIELDINFO_GET", "Reads the field information of a table or structure from the ABAP Dictionary")
                .importing("TABNAME", "CHAR 30", false, "Name of the table (of the type) for which information is required")
                .importing("FIELDNAME", "CHAR 30", true, "Only this field")
                .importing("LANGU", "LANG", true, "Language of the texts (default: logon language)")
                .importing("ALL_TYPES", "CHAR 1", true, "Take all types into account")
                .exporting("DDOBJTYPE", "CHAR 8", "Kind of type (TRANSP, INTTAB, VIEW ...)")
                .exporting("DFIES_WA", "DFIES", "Single information if necessary")
                .tables("DFIES_TAB", "DFIES", true, "Field list if necessary")
                .raising("NOT_FOUND", "INTERNAL_ERROR");
    }

    @Override
    public void execute(FmCall call) throws SapError {
        SapSystem sap = call.sap();
        String name = call.get("TABNAME").trim().toUpperCase();
        DdicStructure s = sap.structure(name);
        if (s == null) {
            throw SapError.abap("NOT_FOUND", "Table or structure " + name + " does not exist");
        }
        String only = call.get("FIELDNAME").trim().toUpperCase();
        if (!only.isEmpty() && s.indexOf(only) < 0) {
            throw SapError.abap("NOT_FOUND", "Field " + only + " is not in " + s.name());
        }
        String langu = call.get("LANGU").isEmpty() ? call.logon().language() : call.get("LANGU");
        boolean texts = langu.equals("E");
        String kind = s.isTable() ? "TRANSP" : "INTTAB";
        for (Record r : sap.select("DD02L", call.client())) {
            if (r.get("TABNAME").equals(s.name()) && r.get("AS4LOCAL").equals("A")) {
                kind = r.get("TABCLASS");
            }
        }
        List<Record> foreignKeys = sap.select("DD05Q", call.client());
        int[] offsets = s.offsets(2);

        call.table("DFIES_TAB").clear();
        for (int i = 0; i < offsets.length; i++) {
            DdicField f = s.fields().get(i);
            if (!only.isEmpty() && !f.name().equals(only)) {
                continue;
            }
            Record d = call.appendRow("DFIES_TAB");
            d.set("TABNAME", s.name());
            d.set("FIELDNAME", f.name());
            d.set("LANGU", langu);
            d.set("POSITION", i + 1);
            d.set("OFFSET", offsets[i]);
            for (Record fk : foreignKeys) {
                if (fk.get("TABNAME").equals(s.name()) && fk.get("FIELDNAME").equals(f.name())) {
                    d.set("CHECKTABLE", fk.get("CHECKTABLE"));
                }
            }
            d.set("LENG", f.length());
            d.set("INTLEN", f.byteLength(2));
            d.set("OUTPUTLEN", outputLength(f));
            d.set("DECIMALS", f.decimals());
            d.set("DATATYPE", switch (f.dataType()) {
                case "DF16_DEC" -> "D16D";
                case "DF34_DEC" -> "D34D";
                default -> f.dataType();
            });
            d.set("INTTYPE", String.valueOf(f.exid()));
            d.set("CONVEXIT", f.dataType().equals("LANG") ? "ISOLA" : "");
            if (texts) {
                d.set("FIELDTEXT", f.text());
                d.set("REPTEXT", f.text());
                d.set("SCRTEXT_S", f.text());
                d.set("SCRTEXT_M", f.text());
                d.set("SCRTEXT_L", f.text());
            }
            d.set("KEYFLAG", f.key() ? "X" : "");
            d.set("LFIELDNAME", f.name());
            if (!only.isEmpty()) {
                Record wa = call.structure("DFIES_WA");
                for (int k = 0; k < d.type().fields().size(); k++) {
                    wa.set(k, d.get(k));
                }
            }
        }
        call.set("DDOBJTYPE", kind);
    }

    // The length of the field's output on screen: dates with separators, numbers with decimal point and
    // thousands separators, integers with their sign, RAW as hex.
    static int outputLength(DdicField f) {
        int len = f.length();
        return switch (f.dataType()) {
            case "DATS" -> 10;
            case "TIMS" -> 8;
            case "LANG" -> 2;
            case "DEC", "CURR", "QUAN" -> len + (f.decimals() > 0 ? 1 : 0) + Math.max(0, len - f.decimals() - 1) / 3;
            case "INT1" -> 3;
            case "INT2" -> 6;
            case "INT4" -> 11;
            case "INT8" -> 20;
            case "FLTP" -> 22;
            case "DF16_DEC" -> 24;
            case "DF34_DEC" -> 46;
            case "RAW" -> 2 * len;
            case "STRG", "RSTR" -> 0;
            default -> len;
        };
    }
}
