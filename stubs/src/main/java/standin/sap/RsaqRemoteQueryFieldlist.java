// Stand-in SAP system (not SAP code): RSAQ_REMOTE_QUERY_FIELDLIST describes a query of the global area
// (WORKSPACE = 'X') or of the standard area (WORKSPACE = space): its selections in SEL_FIELDS and the fields of its
// basic list in LIST_FIELDS. An unknown user group or query raises NO_USERGROUP or NO_QUERY (see AbapQuery).
package standin.sap;

final class RsaqRemoteQueryFieldlist implements FunctionModule {
    @Override
    public FmInterface signature() {
        return new FmInterface("RSAQ_REMOTE_QUERY_FIELDLIST", "SAP Query: fields and selections of a query")
                .importing("WORKSPACE", "CHAR 1", true, "Work area (space: standard area, X: global area)")
                .importing("QUERY", "CHAR 14", false, "Query")
                .importing("USERGROUP", "CHAR 12", false, "User group")
                .tables("SEL_FIELDS", "RSAQSELFLD", true, "Selections of the query")
                .tables("LIST_FIELDS", "RSAQLDESC", true, "Fields of the basic list")
                .raising(AbapQuery.EXCEPTIONS.toArray(new String[0]));
    }

    @Override
    public void execute(FmCall call) throws SapError {
        AbapQuery query = AbapQuery.find(call);
        SapSystem sap = call.sap();
        call.table("SEL_FIELDS").clear();
        call.table("LIST_FIELDS").clear();
        for (AbapQuery.Selection s : query.selections) {
            Record line = call.appendRow("SEL_FIELDS").set("SPNAME", s.name()).set("KIND", "S");
            query.describe(sap, line, s.field(), s.text());
        }
        for (int i = 0; i < query.fields.size(); i++) {
            Record line = call.appendRow("LIST_FIELDS").set("LID", "G00").set("FPOS", i + 1);
            query.describe(sap, line, query.fields.get(i), null);
        }
    }
}
