package CyvaRix;

// GETDELETED: the keys of the table's rows that the change documents mark as deleted (CDPOS CHNGIND 'D')
// in the query's ReplicateDateTimeColumn window, one pushed item per deleted row with its key fields. Run as a
// procedure, the query is made from its arguments.
public class SapDeletedRecords implements Operation {
    @Override
    public String getLangMap() {
        return "";
    }

    @Override
    public void execute(FunctionArguments args) throws ConversionException {
        QueryRequest query = (QueryRequest) args.getObject("query");
        if (query == null || query.getSelect() == null) {
            // EXEC GetDeleted @TableName = 't', @ReplicateDateTimeColumn = 'time': the deletions after that time
            RequestUtil.requireValue(args, "TableName");
            String since = args.getValue("ReplicateDateTimeColumn");
            args.setVariable("query", QueryRequest.parse("SELECT * FROM [" + args.getValue("TableName").trim() + "]"
                    + (StringUtil.isEmpty(since) ? "" : " WHERE ReplicateDateTimeColumn > '" + since.replace("'", "''") + "'"),
                    ParserContext.defaults()));
        }
        new ChangeDocReader().load(args, true);
    }
}
