// Stand-in SAP system (not SAP code): the SAP Query (ABAP Query) definitions of the stand-in. A query's InfoSet
// is a base table joined with tables whose key fields it shares; its list fields and its selections (select-options
// SP$nnnnn) are InfoSet fields TABLE-FIELD. The catalogues AQGQCAT (global area) and AQLQCAT (standard area, per
// client) in sap-data.txt say which queries exist, VARID which variants their reports have; what a query lists and
// selects, and the values of its variants, are defined here. Used by RSAQ_REMOTE_QUERY_FIELDLIST and _CALL.
package standin.sap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class AbapQuery {
    static final List<String> EXCEPTIONS = List.of("NO_USERGROUP", "NO_QUERY", "QUERY_LOCKED", "GENERATION_CANCELLED");

    // A select-option of the query's selection screen on an InfoSet field.
    record Selection(String name, String field, String text) {
    }

    // One line of a variant: selection name, sign, option, low and high value (internal form).
    record VariantLine(String selection, String sign, String option, String low, String high) {
    }

    private static final List<AbapQuery> QUERIES = List.of(
            new AbapQuery(true, "/SAPQUERY/BC", "BC_FLIGHTS", List.of("SFLIGHT", "SPFLI", "SCARR"),
                    List.of("SFLIGHT-CARRID", "SCARR-CARRNAME", "SFLIGHT-CONNID", "SPFLI-CITYFROM", "SPFLI-CITYTO",
                            "SFLIGHT-FLDATE", "SFLIGHT-PRICE", "SFLIGHT-CURRENCY", "SFLIGHT-SEATSOCC"),
                    List.of(new Selection("SP$00001", "SFLIGHT-CARRID", "Airline"),
                            new Selection("SP$00002", "SFLIGHT-FLDATE", "Flight date"),
                            new Selection("SP$00003", "SPFLI-COUNTRYFR", "Country of departure")),
                    Map.of("LH_JANUARY", List.of(new VariantLine("SP$00001", "I", "EQ", "LH", ""),
                                    new VariantLine("SP$00002", "I", "BT", "20250101", "20250131")),
                            "AMERICAN", List.of(new VariantLine("SP$00001", "I", "EQ", "AA", "")))),
            new AbapQuery(false, "ZFLIGHT", "ZCARRIERS", List.of("SCARR"),
                    List.of("SCARR-CARRID", "SCARR-CARRNAME", "SCARR-CURRCODE", "SCARR-URL"),
                    List.of(new Selection("SP$00001", "SCARR-CARRID", "Airline")),
                    Map.of()));

    final boolean global;
    final String userGroup;
    final String name;
    final List<String> tables;
    final List<String> fields;
    final List<Selection> selections;
    final Map<String, List<VariantLine>> variants;

    private AbapQuery(boolean global, String userGroup, String name, List<String> tables, List<String> fields,
            List<Selection> selections, Map<String, List<VariantLine>> variants) {
        this.global = global;
        this.userGroup = userGroup;
        this.name = name;
        this.tables = tables;
        this.fields = fields;
        this.selections = selections;
        this.variants = variants;
    }

    // The query that WORKSPACE (space: standard area, else global area), USERGROUP and QUERY name, looked up in
    // the area's catalogue as SAP does: NO_USERGROUP or NO_QUERY when it isn't there.
    static AbapQuery find(FmCall call) throws SapError {
        boolean global = !call.get("WORKSPACE").isBlank();
        String group = call.get("USERGROUP").trim().toUpperCase();
        String query = call.get("QUERY").trim().toUpperCase();
        List<Record> catalog = call.sap().select(global ? "AQGQCAT" : "AQLQCAT", call.client());
        if (catalog.stream().noneMatch(r -> r.get("NUM").equals(group))) {
            throw SapError.abap("NO_USERGROUP", "User group " + group + " does not exist in the "
                    + (global ? "global" : "standard") + " area");
        }
        if (catalog.stream().noneMatch(r -> r.get("NUM").equals(group) && r.get("QNUM").equals(query))) {
            throw SapError.abap("NO_QUERY", "Query " + query + " does not exist in user group " + group);
        }
        for (AbapQuery q : QUERIES) {
            if (q.global == global && q.userGroup.equals(group) && q.name.equals(query)) {
                return q;
            }
        }
        throw new IllegalStateException("Query " + group + "/" + query + " of the catalogue has no definition");
    }

    // The report SAP generates for the query; its variants are kept under this name in VARID.
    String reportName(String client) {
        return "AQ" + (global ? "ZZ" : client.substring(client.length() - 2)) + pad(userGroup, 12) + pad(name, 14);
    }

    private static String pad(String s, int width) {
        return s.length() >= width ? s : s + "=".repeat(width - s.length());
    }

    // The DDIC field behind an InfoSet field TABLE-FIELD.
    DdicField field(SapSystem sap, String field) {
        int dash = field.indexOf('-');
        return sap.structure(field.substring(0, dash)).field(field.substring(dash + 1));
    }

    // One line of a list description (RSAQLDESC) or of a selection field (RSAQSELFLD) for an InfoSet field.
    Record describe(SapSystem sap, Record line, String field, String text) {
        DdicField f = field(sap, field);
        return line.set("FNAME", field).set("FTYP", String.valueOf(f.exid())).set("FOLEN", f.length())
                .set("FDEC", f.decimals()).set("FDESC", text == null ? f.text() : text);
    }

    // The rows of the InfoSet in the client: each base table row with the row of every other table that has the
    // same values in the key fields the two share (an inner join); one record per InfoSet table.
    List<Record[]> rows(SapSystem sap, String client) {
        List<Record[]> out = new ArrayList<>();
        DdicStructure base = sap.structure(tables.get(0));
        for (Record b : sap.select(base.name(), client)) {
            Record[] row = new Record[tables.size()];
            row[0] = b;
            for (int t = 1; t < tables.size() && row[t - 1] != null; t++) {
                for (Record r : sap.select(tables.get(t), client)) {
                    if (joins(base, b, r)) {
                        row[t] = r;
                        break;
                    }
                }
            }
            if (row[tables.size() - 1] != null) {
                out.add(row);
            }
        }
        return out;
    }

    private static boolean joins(DdicStructure base, Record b, Record r) {
        for (DdicField k : r.type().fields()) {
            if (k.key() && base.indexOf(k.name()) >= 0 && !b.get(k.name()).equals(r.get(k.name()))) {
                return false;
            }
        }
        return true;
    }

    // The value of an InfoSet field in a row of rows().
    String value(Record[] row, String field) {
        int dash = field.indexOf('-');
        return row[tables.indexOf(field.substring(0, dash))].get(field.substring(dash + 1));
    }

    // Select-option semantics: included by some I line (or there is none) and excluded by no E line. Values
    // are compared by the field's type; CP and NP take patterns with * (any text) and + (one character).
    static boolean selected(List<Record> lines, DdicField f, String value) {
        boolean anyInclude = false;
        boolean included = false;
        boolean excluded = false;
        for (Record r : lines) {
            boolean match = matches(r, f, value);
            if (r.get("SIGN").equalsIgnoreCase("E")) {
                excluded |= match;
            } else {
                anyInclude = true;
                included |= match;
            }
        }
        return (!anyInclude || included) && !excluded;
    }

    private static boolean matches(Record r, DdicField f, String v) {
        String option = r.get("OPTION").toUpperCase();
        if (option.equals("CP") || option.equals("NP")) {
            boolean like = pattern(r.get("LOW")).matcher(v).matches();
            return option.equals("CP") == like;
        }
        int low = compare(f, v, r.get("LOW"));
        return switch (option) {
            case "EQ" -> low == 0;
            case "NE" -> low != 0;
            case "GT" -> low > 0;
            case "LT" -> low < 0;
            case "GE" -> low >= 0;
            case "LE" -> low <= 0;
            case "BT" -> low >= 0 && compare(f, v, r.get("HIGH")) <= 0;
            case "NB" -> low < 0 || compare(f, v, r.get("HIGH")) > 0;
            default -> false;
        };
    }

    // Compares a field value with a selection value converted to the field's type, numbers as numbers.
    private static int compare(DdicField f, String value, String selection) {
        String s;
        try {
            s = f.normalize(selection);
        } catch (IllegalArgumentException e) {
            s = selection;
        }
        if (!RfcType.isCharLike(f.rfcType()) && f.rfcType() != RfcType.BYTE && f.rfcType() != RfcType.STRING) {
            try {
                return new BigDecimal(value.trim()).compareTo(new BigDecimal(s.trim()));
            } catch (NumberFormatException e) {
                return value.compareTo(s);
            }
        }
        return value.compareTo(s);
    }

    private static Pattern pattern(String p) {
        StringBuilder regex = new StringBuilder();
        String text = p.stripTrailing();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '#' && i + 1 < text.length()) {
                regex.append(Pattern.quote(String.valueOf(text.charAt(++i))));
            } else if (c == '*') {
                regex.append(".*");
            } else if (c == '+') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }
}
