// Stand-in SAP system (not SAP code): RSAQ_REMOTE_QUERY_CALL runs a query (see AbapQuery) in the caller's client
// with the selections of SELECTION_TABLE (RSPARAMS lines by selection name; a VARIANT fills the selections the
// table leaves open) and at most DBACC rows (0: all). LISTDESC describes the fields of the basic list; LDATA holds
// its rows in internal form, each value as "LLL:value" (LLL its length, three digits), the values of a row
// separated by ',' and the row ended by ';', the whole text cut into lines of 512 characters. No rows raise
// NO_DATA_SELECTED, an unknown variant NO_VARIANT.
package standin.sap;

import java.util.ArrayList;
import java.util.List;

final class RsaqRemoteQueryCall implements FunctionModule {
    private static final int LINE_WIDTH = 512;

    @Override
    public FmInterface signature() {
        List<String> exceptions = new ArrayList<>(AbapQuery.EXCEPTIONS);
        exceptions.addAll(List.of("NO_SELECTION", "NO_VARIANT", "JUST_VIA_VARIANT", "NO_SUBMIT_AUTH",
                "NO_DATA_SELECTED", "DATA_TO_MEMORY_NOT_POSSIBLE"));
        return new FmInterface("RSAQ_REMOTE_QUERY_CALL", "SAP Query: run a query")
                .importing("WORKSPACE", "CHAR 1", true, "Work area (space: standard area, X: global area)")
                .importing("QUERY", "CHAR 14", false, "Query")
                .importing("USERGROUP", "CHAR 12", false, "User group")
                .importing("VARIANT", "CHAR 14", true, "Variant")
                .importing("DBACC", "INT4", true, "Maximum number of rows read (0: all)")
                .importing("SKIP_SELSCREEN", "CHAR 1", true, "Skip the selection screen")
                .importing("DATA_TO_MEMORY", "CHAR 1", true, "Keep the data in memory")
                .importing("EXTERNAL_PRESENTATION", "CHAR 1", true, "Values in external form")
                .tables("SELECTION_TABLE", "RSPARAMS", true, "Selections")
                .tables("LISTDESC", "RSAQLDESC", true, "Fields of the basic list")
                .tables("LDATA", "TAB512", true, "Rows of the basic list")
                .raising(exceptions.toArray(new String[0]));
    }

    @Override
    public void execute(FmCall call) throws SapError {
        AbapQuery query = AbapQuery.find(call);
        SapSystem sap = call.sap();
        List<Record> selections = new ArrayList<>(call.table("SELECTION_TABLE"));
        String variant = call.get("VARIANT").trim().toUpperCase();
        if (!variant.isEmpty()) {
            String report = query.reportName(call.client());
            if (sap.select("VARID", call.client()).stream()
                    .noneMatch(r -> r.get("REPORT").equals(report) && r.get("VARIANT").equals(variant))) {
                throw SapError.abap("NO_VARIANT", "Variant " + variant + " does not exist for report " + report);
            }
            for (AbapQuery.VariantLine v : query.variants.getOrDefault(variant, List.of())) {
                if (call.table("SELECTION_TABLE").stream().noneMatch(r -> r.get("SELNAME").trim().equals(v.selection()))) {
                    selections.add(sap.structure("RSPARAMS").newRecord().set("SELNAME", v.selection()).set("KIND", "S")
                            .set("SIGN", v.sign()).set("OPTION", v.option()).set("LOW", v.low()).set("HIGH", v.high()));
                }
            }
        }

        call.table("LISTDESC").clear();
        call.table("LDATA").clear();
        for (int i = 0; i < query.fields.size(); i++) {
            Record line = call.appendRow("LISTDESC").set("LID", "G00").set("FPOS", i + 1);
            query.describe(sap, line, query.fields.get(i), null);
        }

        int max = call.getInt("DBACC");
        StringBuilder data = new StringBuilder();
        int count = 0;
        for (Record[] row : query.rows(sap, call.client())) {
            if (max > 0 && count >= max) {
                break;
            }
            if (!selected(query, sap, selections, row)) {
                continue;
            }
            for (int i = 0; i < query.fields.size(); i++) {
                String value = query.value(row, query.fields.get(i));
                data.append(String.format("%03d:", value.length())).append(value).append(i + 1 < query.fields.size() ? ',' : ';');
            }
            count++;
        }
        if (count == 0) {
            throw SapError.abap("NO_DATA_SELECTED", "No data was selected");
        }
        for (int start = 0; start < data.length(); start += LINE_WIDTH) {
            call.appendRow("LDATA").set("WA", data.substring(start, Math.min(data.length(), start + LINE_WIDTH)));
        }
    }

    // Whether a row passes every selection of the query (lines for names the query doesn't have are ignored).
    private static boolean selected(AbapQuery query, SapSystem sap, List<Record> selections, Record[] row) {
        for (AbapQuery.Selection s : query.selections) {
            List<Record> lines = new ArrayList<>();
            for (Record r : selections) {
                if (r.get("SELNAME").trim().equals(s.name())) {
                    lines.add(r);
                }
            }
            if (!AbapQuery.selected(lines, query.field(sap, s.field()), query.value(row, s.field()))) {
                return false;
            }
        }
        return true;
    }
}
