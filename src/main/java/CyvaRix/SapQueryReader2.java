package CyvaRix;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

/**
 * Reads the rows of an SAP table through the configured table read function.
 */
public class SapQueryReader2 extends TableReadBase implements ReaderHandler, RowListener, PagingListener {

    private String langCode = "SAP";                    // language code format used when converting rows

    private int pageNumber = 1;                     // number of pages returned
    private boolean countOnly = false;              // true if we're just reading the count

    private boolean ignoreInvalidDates = false;       // true if invalid dates are ignored
    private String trimMode = "TrimAll";              // how strings are trimmed
    private SortKeys tableSchema = null;             // metadata about the columns of the table we are querying
    private Vector<ColumnInfo> columns = new Vector<ColumnInfo>();

    private List<String> countColumns = new ArrayList<String>();      // columns included with the row count (if one was requested)

    private boolean whitespaceToNull = false;         // true if white space should be treated as NULL

    private PageProvider pageProvider = null;
    private boolean pagingDone = false;             // true once the page provider reports it is done
    private int tzOffsetHours = 0;                  // local time zone offset, hours part
    private int tzOffsetMinutes = 0;                // local time zone offset, minutes part

    @Override
    public String getLangMap() {
        return "";
    }

    @Override
    public void execute(FunctionArguments args) throws ConnectorException {
        executeQuery(args);
    }

    public void executeQuery(FunctionArguments args) throws ConnectorException {
        executeQueryWithFilter(args, null);
    }

    /**
     * Executes a query, optionally applying an additional filter to the query's own conditions.
     * <p/>
     * When a filter is given, no row index or row count limit is applied.
     *
     * @param args   The function arguments.
     * @param filter A where clause combined with the query conditions by AND, or NULL to apply no filter.
     */
    public void executeQueryWithFilter(FunctionArguments args, String filter) throws ConnectorException {
        configure(args);

        QueryRequest request = (QueryRequest) args.get("query");

        String tableName = request.getTable().getName();
        tableSchema = fetchTableDef(args, tableName);

        int hasFilter = !StringUtil.isBlank(filter) ? 1 : 0;

        int readCount = hasFilter != 0 ? 0 : request.getSpec().getLimit();     // total rows to return
        int readLimit = hasFilter != 0 ? 0 : request.getSpec().getOffset();    // row to start the paging at
        this.params.put("RowIndex", StringUtil.toText(readLimit > 0 ? readLimit : 0));
        this.params.put("RowCount", StringUtil.toText(readCount > 0 ? readCount : 0));
        this.params.put("FetchSize", StringUtil.toText(this.getPageSize()));

        countColumns = new ArrayList<String>();

        if ( request.getTable() != null ) {
            countColumns = PropertiesParser.parse("count", request.getTable());
        }

        TableMetadata tableMeta = PropertiesParser.parseTable(this.connection, null, null, tableName);

        if ( !StringUtil.isBlank(tableMeta.getAttribute("other:saptablename")) ) {
            this.params.put("domain", tableMeta.getAttribute("other:saptablename"));
            this.params.put("table", tableMeta.getAttribute("other:saptablename"));
        } else if ( !StringUtil.isBlank(args.getString("table")) )
            this.params.put("domain", args.getString("table"));
        else
            this.params.put("table", tableName);

        this.trimMode = connection.getProperty("TrimStrings");
        this.ignoreInvalidDates = connection.getBool("IgnoreInvalidDates", false);
        this.whitespaceToNull = StringUtil.toBoolean(this.connection.getProperty("WhitespaceToNull"), false);

        if (!StringUtil.isBlank(connection.getProperty("LangCodeFormat"))) {
            this.langCode = connection.getProperty("LangCodeFormat");
            this.langCode = this.langCode.toUpperCase().replace(" ", "");
        }

        QueryBuilder builder = new QueryBuilder();
        builder.setReadFunction(this.params.get("ReadTableFunction"));
        builder.setNullMode(StringUtil.equalsIgnoreCase(nullMode, "Null"));
        builder.setSchema(tableSchema);
        builder.applyConditions(request.getSpec(), false, true);

        if (StringUtil.equalsIgnoreCase(builder.getMode(), "CountOnly")) {
            this.params.put("RowCount", "-1");
            countOnly = true;
        }

        String orderBy = buildOrderBy(request.getSpec().getOrderBy(), tableName);
        if (!StringUtil.isBlank(orderBy)) {
            this.params.put("OrderBy", orderBy);
        }

        addColumns(request, builder);

        String query = builder.getWhereClause();
        if (hasFilter != 0) {
            if (StringUtil.isBlank(query)) {
                query = filter;
            } else {
                query = "(" + query + ") AND (" + filter + ")";
            }
        }
        this.params.put("Query", query);

        if (!StringUtil.isBlank(query)) {
            connection.getLogger().log(2, LogCategory.QUERY, "Querying SAP with filter: " + query);
        }

        this.params.put("ConnectionGuid", connection.getGuid());
        this.params.put("QueryGuid", (String) args.get("queryid") + "");

        GregorianCalendar calendar = new GregorianCalendar();
        tzOffsetHours = calendar.getTimeZone().getRawOffset() / 1000 / 60 / 60;
        tzOffsetMinutes = calendar.getTimeZone().getRawOffset() / 1000 / 60 % 60;

        if (countOnly) {
            args.run(new CountReader(), this.params, this);
        } else {
            PagedReader reader = new PagedReader();
            if (hasPageProvider(args)) {
                reader.setPagingListener(this);
            }
            try {
                args.run(reader, this.params, this);
            } catch (ConnectorException e) {
                if (pagingDone) {
                    throw ExceptionUtil.wrap(ExceptionUtil.getRootCause((Throwable) e));
                }
                throw e;
            }
        }
    }

    private boolean hasPageProvider(FunctionArguments args) throws ConnectorException {
        if ( this.pageProvider != null )
            return true;

        Object provider = args.get("pageprovider");
        if ( !(provider instanceof PageProvider) )
            return false;

        PageProvider pp = (PageProvider) provider;

        if ( !pp.isEnabled() )
            return false;

        this.pageProvider = pp;
        return true;
    }

    // Marks paging as done once the page provider reports it has finished
    @Override
    public void checkPaging() throws ConnectorException {
        if ( this.pageProvider != null && this.pageProvider.isDone() )
            this.pagingDone = true;
    }

    private void addColumns(QueryRequest request, QueryBuilder params) throws ConnectorException {
        List<String> colsTrunc = params.getColumnNames();         // names of the requested columns
        SortKeys keys = params.getKeys();

        // Setup columns to request from SAP
        for (int i = 0; i < this.tableSchema.size(); i++) {
            ColumnDescriptor2 col = this.tableSchema.get(i);

            if ( "ReplicateDateTimeColumn".equals(col.getName()) )
                continue;
            // If the columnNames contain the name, add it to the column list
            if ( !StringUtil.isBlank(tableSchema.get(i, "other")) &&
                    tableSchema.get(i, "other").indexOf(',') > 0)
                throw new SchemaException("The table schema for " +request.getTable().getName() +" is no longer "
                        +"supported. Please run the CreateTableSchema stored procedure again "
                        + "to generate a new one.");
            else if ( !colsTrunc.contains(TableReadBase.getInternalName(col)) )
                continue;

            ColumnInfo fieldDescriptor = new ColumnInfo();

            fieldDescriptor.name = col.getName().toUpperCase();
            fieldDescriptor.internalName = col.getAttribute("other:internalname");
            if (StringUtil.isBlank(fieldDescriptor.internalName))
                fieldDescriptor.internalName = col.getName();
            fieldDescriptor.sqlType = col.getSqlType();
            fieldDescriptor.dataType = col.getAttribute("other:datatype").toUpperCase();
            fieldDescriptor.typeCategory = typeCategory(fieldDescriptor.dataType);
            fieldDescriptor.length = col.getLength();
            if (keys.contains(col.getName()))
                fieldDescriptor.key = true;
            this.columns.add(fieldDescriptor);
        }

        this.params.put("Cols", params.getColumnList());
    }

    private String buildOrderBy(ColumnList<SortSpec> sorters, String tableName) throws ConnectorException {
        if ( sorters == null || sorters.size() == 0 )
            return null;

        if ( tableCache == null || !tableCache.orderBySupported || !isTableTransparent(tableName) )
            return null;

        StringBuilder orderBy = new StringBuilder();
        for (int i = 0; i < sorters.size(); i++) {
            SortSpec sorter = sorters.get(i);
            ColumnDescriptor2 colDesc = this.tableSchema.get(sorter.getColumnName());

            if (colDesc == null)
                return null;
            else {
                if ( orderBy.length() > 0 )
                    orderBy.append(", ");
                orderBy.append(TableReadBase.getInternalName(colDesc));

                if ( sorter.getDirection() == SortDirection.Desc )
                    orderBy.append(" DESCENDING ");
                else
                    orderBy.append(" ASCENDING ");
            }
        }

        return orderBy.toString();
    }

    private int getPageSize() throws ConnectorException {
        int pageSize = this.connection.getInt("PageSize", 50000);
        if ( pageSize <= 0 )
            pageSize = 50000;
        return pageSize;
    }

    @Override
    public void fetchPage(RfcIterator rfcReturn) throws ConnectorException {

        if (countOnly) {
            PropertiesParser.parseInto(this.countColumns, rfcReturn
                    .getString("Count"), this.context.getOutput());

            this.context.flush();
            return;
        }

        // Map the result columns to columns to return in rows, if needed
        if (this.pageNumber == 1) {
            mapResultColumns(rfcReturn, this.context.getOutput(), this.columns);
        }

        // Write SAP records.
        this.context.getOutput().addRow(
                convertRow(rfcReturn, this.columns,
                        null, this.context.getOutput(),
                        this.whitespaceToNull, this.trimMode,
                        this.langCode, this.ignoreInvalidDates,
                        this.tzOffsetHours, this.tzOffsetMinutes));
        this.pageNumber++;
        this.context.flush();
    }
}
