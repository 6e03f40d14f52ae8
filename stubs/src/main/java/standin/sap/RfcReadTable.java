// Stand-in SAP system (not SAP code): RFC_READ_TABLE reads the rows of a table in the caller's client: the
// fields named in FIELDS (all when none are), the rows OPTIONS selects (an Open SQL WHERE text, see
// WhereCondition), ROWSKIPS rows skipped and at most ROWCOUNT returned (0: all). Each DATA line holds the
// fields as text at the OFFSET and LENGTH (DDIC length) that FIELDS reports, with DELIMITER between them when
// one is given; NO_DATA <> space fills FIELDS only. Z_CUSTOM_READ_TABLE is the same read with what the driver
// asks of a custom read function: fields as wide as their output length (DFIES OUTPUTLEN, so numbers fit),
// ORDER_BY ("FIELD [ASCENDING|DESCENDING], ..."), the number of selected rows in TABLE_ROWS (NO_DATA = 'C'
// returns only that), and USE_ET_DATA_4_RETURN = 'X' for lines of any length in ET_DATA.
package standin.sap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

final class RfcReadTable implements FunctionModule {
    static final String STANDARD = "RFC_READ_TABLE";
    static final String CUSTOM = "Z_CUSTOM_READ_TABLE";
    private static final int LINE_WIDTH = 512;

    private final String name;
    private final boolean custom;

    RfcReadTable(String name) {
        this.name = name;
        this.custom = name.equals(CUSTOM);
    }

    @Override
    public FmInterface signature() {
        FmInterface fi = new FmInterface(name, custom ? "Read a table: RFC_READ_TABLE with ORDER_BY, count and ET_DATA"
                : "External access to R/3 tables via RFC")
                .importing("QUERY_TABLE", "CHAR 30", false, "Table read")
                .importing("DELIMITER", "CHAR 1", true, "Sign for indicating field limits in DATA")
                .importing("NO_DATA", "CHAR 1", true, "If <> SPACE, only FIELDS is filled")
                .importing("ROWSKIPS", "INT4", true, "Number of rows skipped")
                .importing("ROWCOUNT", "INT4", true, "Number of rows read (0: all)");
        if (custom) {
            fi.importing("ORDER_BY", "STRG", true, "Sort order: field [ASCENDING|DESCENDING], ...")
                    .importing("USE_ET_DATA_4_RETURN", "CHAR 1", true, "Return the rows in ET_DATA (any length)")
                    .exporting("TABLE_ROWS", "INT4", "Number of rows selected by OPTIONS");
        }
        fi.tables("OPTIONS", "RFC_DB_OPT", true, "Selection entries, \"WHERE clauses\" (in)")
                .tables("FIELDS", "RFC_DB_FLD", true, "Names (in) and structure (out) of fields read")
                .tables("DATA", "TAB512", false, "Data read (out)");
        if (custom) {
            fi.tables("ET_DATA", "ZTAB_STRING", true, "Data read, lines of any length (out)");
        }
        return fi.raising("TABLE_NOT_AVAILABLE", "TABLE_WITHOUT_DATA", "OPTION_NOT_VALID", "FIELD_NOT_VALID",
                "NOT_AUTHORIZED", "DATA_BUFFER_EXCEEDED");
    }

    @Override
    public void execute(FmCall call) throws SapError {
        String tableName = call.get("QUERY_TABLE").trim();
        DdicStructure table = call.sap().structure(tableName);
        if (table == null) {
            throw SapError.abap("TABLE_NOT_AVAILABLE", "Table " + tableName + " is not available");
        }
        if (!table.isTable()) {
            throw SapError.abap("TABLE_WITHOUT_DATA", table.name() + " is a structure and has no data");
        }

        // The fields and their place in a DATA line.
        List<Integer> fields = new ArrayList<>();
        for (Record f : call.table("FIELDS")) {
            int i = table.indexOf(f.get("FIELDNAME").trim());
            if (i < 0) {
                throw SapError.abap("FIELD_NOT_VALID", "Field " + f.get("FIELDNAME").trim() + " is not in table " + table.name());
            }
            fields.add(i);
        }
        if (fields.isEmpty()) {
            for (int i = 0; i < table.fields().size(); i++) {
                fields.add(i);
            }
        }
        String delimiter = call.get("DELIMITER");
        int[] offsets = new int[fields.size()];
        int[] lengths = new int[fields.size()];
        int width = 0;
        call.table("FIELDS").clear();
        for (int k = 0; k < fields.size(); k++) {
            DdicField f = table.fields().get(fields.get(k));
            if (f.rfcType() == RfcType.STRING || f.rfcType() == RfcType.XSTRING) {
                throw SapError.abap("FIELD_NOT_VALID", "Field " + f.name() + " has no fixed length");
            }
            width += k > 0 ? delimiter.length() : 0;
            offsets[k] = width;
            lengths[k] = custom ? DdifFieldinfoGet.outputLength(f) : f.length();
            width += lengths[k];
            call.appendRow("FIELDS").set("FIELDNAME", f.name()).set("OFFSET", offsets[k]).set("LENGTH", lengths[k])
                    .set("TYPE", String.valueOf(f.exid())).set("FIELDTEXT", f.text());
        }
        String noData = call.get("NO_DATA");
        boolean etData = custom && call.get("USE_ET_DATA_4_RETURN").equals("X");
        if (width > LINE_WIDTH && noData.isEmpty() && !etData) {
            throw SapError.abap("DATA_BUFFER_EXCEEDED", "The fields selected need " + width + " characters, a DATA line has " + LINE_WIDTH);
        }

        // The rows.
        Predicate<Record> where = WhereCondition.parse(WhereCondition.join(call.table("OPTIONS")), table);
        List<Record> rows = new ArrayList<>();
        for (Record r : call.sap().select(table.name(), call.client())) {
            if (where.test(r)) {
                rows.add(r);
            }
        }
        if (custom) {
            call.set("TABLE_ROWS", rows.size());
            rows.sort(order(call.get("ORDER_BY"), table));
        }
        call.table("DATA").clear();
        if (custom) {
            call.table("ET_DATA").clear();
        }
        if (!noData.isEmpty()) {
            return;
        }
        int skip = Math.max(0, call.getInt("ROWSKIPS"));
        int count = call.getInt("ROWCOUNT");
        for (int n = skip; n < rows.size() && (count <= 0 || n < skip + count); n++) {
            Record r = rows.get(n);
            char[] line = new char[width];
            Arrays.fill(line, ' ');
            for (int k = 0; k < fields.size(); k++) {
                DdicField f = table.fields().get(fields.get(k));
                String text = text(f, r.get(fields.get(k)), lengths[k]);
                text.getChars(0, text.length(), line, offsets[k]);
                if (k > 0) {
                    delimiter.getChars(0, delimiter.length(), line, offsets[k] - delimiter.length());
                }
            }
            call.appendRow(etData ? "ET_DATA" : "DATA").set(etData ? "LINE" : "WA", new String(line).stripTrailing());
        }
    }

    // A field's value as ABAP moves it into a character field of length len: character types as they are;
    // numbers right-aligned with the sign after them ('*' first when they don't fit); RAW as hex.
    static String text(DdicField f, String value, int len) {
        int type = f.rfcType();
        String s;
        if (RfcType.isCharLike(type) || type == RfcType.BYTE) {
            s = value;
        } else if (type == RfcType.FLOAT) {
            double d = Double.parseDouble(value);
            s = String.format(Locale.ROOT, "%.16E", d);
            for (int digits = 15; s.length() > len && digits >= 0; digits--) {
                s = String.format(Locale.ROOT, "%." + digits + "E", d);
            }
            s = " ".repeat(Math.max(0, len - s.length())) + s;
        } else {
            BigDecimal d = new BigDecimal(value.trim().isEmpty() ? "0" : value.trim());
            s = d.abs().toPlainString() + (d.signum() < 0 ? "-" : " ");
            if (s.length() > len) {
                s = "*" + s.substring(s.length() - len + 1);
            }
            s = " ".repeat(len - s.length()) + s;
        }
        return s.length() > len ? s.substring(0, len) : s;
    }

    // ORDER_BY: "FIELD [ASCENDING|DESCENDING], ..." or "PRIMARY KEY"; fields compared by their type.
    private static Comparator<Record> order(String orderBy, DdicStructure table) throws SapError {
        Comparator<Record> order = (a, b) -> 0;
        String text = orderBy.trim();
        if (text.isEmpty()) {
            return order;
        }
        if (text.equalsIgnoreCase("PRIMARY KEY")) {
            StringBuilder keys = new StringBuilder();
            for (DdicField f : table.fields()) {
                if (f.key()) {
                    keys.append(keys.length() > 0 ? ", " : "").append(f.name());
                }
            }
            text = keys.toString();
        }
        for (String item : text.split(",")) {
            String[] words = item.trim().split("\\s+");
            int i = words.length == 0 ? -1 : table.indexOf(words[0].toUpperCase());
            boolean descending = words.length == 2 && words[1].equalsIgnoreCase("DESCENDING");
            if (i < 0 || words.length > 2 || (words.length == 2 && !descending && !words[1].equalsIgnoreCase("ASCENDING"))) {
                throw SapError.abap("OPTION_NOT_VALID", "Invalid ORDER_BY \"" + orderBy.trim() + "\" at \"" + item.trim() + "\"");
            }
            DdicField f = table.fields().get(i);
            boolean numeric = !RfcType.isCharLike(f.rfcType()) && f.rfcType() != RfcType.BYTE && f.rfcType() != RfcType.STRING;
            Comparator<Record> c = numeric ? Comparator.comparing(r -> new BigDecimal(r.get(i).trim().isEmpty() ? "0" : r.get(i).trim()))
                    : Comparator.comparing(r -> r.get(i));
            order = order.thenComparing(descending ? c.reversed() : c);
        }
        return order;
    }
}
