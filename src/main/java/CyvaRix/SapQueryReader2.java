/*
 * Runs a query against an SAP table by filling this.params with the row window, fetch size, table
 * or domain name, selected columns, ORDER BY and WHERE text, then handing the params to a read
 * function through args.execute with this object as handler. Pages come back through fetchPage,
 * which either writes the row count or maps the columns on the first page and turns each page into
 * an output row. fetchPage reads state prepared by executeQueryWithFilter: tableSchema, columns,
 * countOnly, the trim, whitespace and date options, and the time zone offset. So a query has to
 * run before any page arrives. With a page provider, checkPaging records when it finishes, and
 * errors raised after that are unwrapped to their root cause.
 */
package CyvaRix;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

/**
 * Reads the rows of an SAP table through the configured table read function.
 */
public class SapQueryReader2 extends TableReadBase implements ReaderHandler, Operation, PagingListener {

    /**
     * Replaced by the connection's LangCodeFormat when that is set, upper-cased and with spaces
     * removed.
     */
    private String langCode = "SAP";                    // language code format used when converting rows

    /**
     * Starts at 1, so column mapping in fetchPage runs only for the first page; it goes up by one
     * per page.
     */
    private int pageNumber = 1;                     // number of pages returned
    private boolean countOnly = false;              // true if we're just reading the count

    private boolean ignoreInvalidDates = false;       // true if invalid dates are ignored
    private String trimMode = "TrimAll";              // how strings are trimmed
    private SortKeys tableSchema = null;             // metadata about the columns of the table we are querying
    /**
     * addColumns fills this with only the requested fields, in table-schema order; fetchPage uses
     * it both for mapping and for converting rows.
     */
    private Vector<ColumnInfo> columns = new Vector<ColumnInfo>();

    private List<String> countColumns = new ArrayList<String>();      // columns included with the row count (if one was requested)

    private boolean whitespaceToNull = false;         // true if white space should be treated as NULL

    /**
     * Cached by hasPageProvider from the first enabled provider found; once set, later checks
     * return true without looking at args again.
     */
    private PageProvider pageProvider = null;
    private boolean pagingDone = false;             // true once the page provider reports it is done
    /**
     * Together with the minutes field below, filled from the default time zone's raw offset on
     * each execution and passed to row conversion.
     */
    private int tzOffsetHours = 0;                  // local time zone offset, hours part
    private int tzOffsetMinutes = 0;                // local time zone offset, minutes part

    @Override
    public String getLangMap() {
        return "";
    }

    @Override
    public void execute(FunctionArguments args) throws ConversionException {
        executeQuery(args);
    }

    /**
     * Runs without an extra filter, so the query's own LIMIT and OFFSET become RowCount and
     * RowIndex.
     */
    public void executeQuery(FunctionArguments args) throws ConversionException {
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
    public void executeQueryWithFilter(FunctionArguments args, String filter) throws ConversionException {
        // Runs first; everything below reads this.params and this.connection.
        configure(args);

        QueryRequest request = (QueryRequest) args.getObject("query");

        String tableName = request.getTable().getTableName();
        // addColumns and buildOrderBy look fields up in this schema, so it must be loaded before
        // either of them runs.
        tableSchema = fetchTableDef(args, tableName);

        int hasFilter = !StringUtil.isBlank(filter) ? 1 : 0;

        // With a filter, limit and offset are both forced to 0. Otherwise LIMIT feeds RowCount and
        // OFFSET feeds RowIndex, and negative values are sent as 0. For example, limit -1 and
        // offset 20 give RowCount 0 and RowIndex 20.
        int readCount = hasFilter != 0 ? 0 : request.getSelect().getLimit();     // total rows to return
        int readLimit = hasFilter != 0 ? 0 : request.getSelect().getOffset();    // row to start the paging at
        this.params.set("RowIndex", StringUtil.intToString(readLimit > 0 ? readLimit : 0));
        this.params.set("RowCount", StringUtil.intToString(readCount > 0 ? readCount : 0));
        this.params.set("FetchSize", StringUtil.intToString(this.getPageSize()));

        countColumns = new ArrayList<String>();

        if ( request.getTable() != null ) {
            countColumns = PropertiesParser.getAggregateColumns("count", request);
        }

        TableMetadata tableMeta = PropertiesParser.getTableInfo(this.connection, null, null, tableName);

        // The schema's other:saptablename attribute wins and sets both domain and table. Otherwise
        // an explicit table argument sets only domain, and if neither exists the table is the
        // query's table name.
        if ( !StringUtil.isBlank(tableMeta.getAttribute("other:saptablename")) ) {
            this.params.set("domain", tableMeta.getAttribute("other:saptablename"));
            this.params.set("table", tableMeta.getAttribute("other:saptablename"));
        } else if ( !StringUtil.isBlank(args.getValue("table")) )
            this.params.set("domain", args.getValue("table"));
        else
            this.params.set("table", tableName);

        this.trimMode = connection.get("TrimStrings");
        this.ignoreInvalidDates = connection.getBoolean("IgnoreInvalidDates", false);
        this.whitespaceToNull = StringUtil.toBoolean(this.connection.get("WhitespaceToNull"), false);

        // For example, a LangCodeFormat of 'iso 2' becomes 'ISO2'.
        if (!StringUtil.isBlank(connection.get("LangCodeFormat"))) {
            this.langCode = connection.get("LangCodeFormat");
            this.langCode = this.langCode.toUpperCase().replace(" ", "");
        }

        ReadTableQuery builder = new ReadTableQuery();
        builder.setFunctionName(this.params.getValue("ReadTableFunction"));
        builder.setOptimizeFilters(StringUtil.equalsIgnoreCase(initialValueMode, "Null"));
        builder.setFieldTable(tableSchema);
        // Runs before the builder's count mode, WHERE clause and field lists are read, both below
        // and in addColumns.
        builder.buildQuery(request.getSelect(), false, true);

        // In CountOnly mode RowCount is sent as -1, and fetchPage writes the counts instead of
        // table rows.
        if (StringUtil.equalsIgnoreCase(builder.getCountModeName(), "CountOnly")) {
            this.params.set("RowCount", "-1");
            countOnly = true;
        }

        String orderBy = buildOrderBy(request.getSelect().getOrderBy(), tableName);
        if (!StringUtil.isBlank(orderBy)) {
            this.params.set("OrderBy", orderBy);
        }

        addColumns(request, builder);

        // Both parts are put in parentheses before the AND, so an OR in either keeps its own
        // scope. For example, a WHERE of 'A = 1' and a filter of 'B = 2 OR C = 3' give '(A = 1)
        // AND (B = 2 OR C = 3)'.
        String query = builder.getWhereClause();
        if (hasFilter != 0) {
            if (StringUtil.isBlank(query)) {
                query = filter;
            } else {
                query = "(" + query + ") AND (" + filter + ")";
            }
        }
        this.params.set("Query", query);

        if (!StringUtil.isBlank(query)) {
            connection.getLogger().log(2, MessageKeys.QUERY_LOG, "Querying SAP with filter: " + query);
        }

        this.params.set("ConnectionGuid", connection.getGuid());
        // The empty-string concatenation turns a missing queryid into the text null.
        this.params.set("QueryGuid", (String) args.getObject("queryid") + "");

        GregorianCalendar calendar = new GregorianCalendar();
        // The raw offset leaves out daylight saving. For +5:30 this gives 5 hours and 30 minutes.
        // For -3:30 it gives -3 and -30, because integer division and remainder keep the sign.
        tzOffsetHours = calendar.getTimeZone().getRawOffset() / 1000 / 60 / 60;
        tzOffsetMinutes = calendar.getTimeZone().getRawOffset() / 1000 / 60 % 60;

        // A count-only read calls ReadTableFunction directly with no paging. Otherwise an
        // ExceptionMerger reads the rows and gets this object as paging listener only when a page
        // provider is available.
        if (countOnly) {
            args.execute(new ReadTableFunction(), this.params, this);
        } else {
            ExceptionMerger reader = new ExceptionMerger();
            if (hasPageProvider(args)) {
                reader.setPagingListener(this);
            }
            try {
                args.execute(reader, this.params, this);
            } catch (ConversionException e) {
                // Once the page provider has finished, the innermost cause is wrapped and thrown;
                // before that the original exception goes out unchanged.
                if (pagingDone) {
                    throw ExceptionWrapper.wrap(rootCause(e));
                }
                throw e;
            }
        }
    }

    /**
     * Accepts only an enabled PageProvider under the pageprovider argument; any other object, or a
     * disabled provider, gives false and nothing is cached.
     */
    private boolean hasPageProvider(FunctionArguments args) throws ConversionException {
        if ( this.pageProvider != null )
            return true;

        Object provider = args.getObject("pageprovider");
        if ( !(provider instanceof PageProvider) )
            return false;

        PageProvider pp = (PageProvider) provider;

        if ( !pp.isEnabled() )
            return false;

        this.pageProvider = pp;
        return true;
    }

    // The innermost cause of an error.
    private static Exception rootCause(Exception e) {
        // Follows getCause to the end of the chain. If the last link is not an Exception, for
        // example an Error, the original e is returned.
        Throwable cause = e;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause instanceof Exception ? (Exception) cause : e;
    }

    // Marks paging as done once the page provider reports it has finished
    @Override
    public void checkPaging() throws ConversionException {
        if ( this.pageProvider != null && this.pageProvider.isDone() )
            this.pagingDone = true;
    }

    /**
     * Walks the whole table schema rather than the request, so the columns keep schema order.
     * ReplicateDateTimeColumn is skipped, and a schema whose 'other' attribute has a comma after
     * its first character is rejected. Columns whose internal name is not among the builder's
     * field names are left out, and fields in the builder's selected set are marked hidden.
     */
    private void addColumns(QueryRequest request, ReadTableQuery params) throws ConversionException {
        List<String> colsTrunc = params.getFieldNames();         // names of the requested columns
        SortKeys keys = params.getSelectedFields();

        // Setup columns to request from SAP
        for (int i = 0; i < this.tableSchema.size(); i++) {
            ColumnDescriptor2 col = this.tableSchema.get(i);

            if ( "ReplicateDateTimeColumn".equals(col.getName()) )
                continue;
            // If the columnNames contain the name, add it to the column list
            if ( !StringUtil.isBlank(tableSchema.getAttribute(i, "other")) &&
                    tableSchema.getAttribute(i, "other").indexOf(',') > 0)
                throw new SchemaException("The table schema for " +request.getTable().getTableName() +" is no longer "
                        +"supported. Please run the CreateTableSchema stored procedure again "
                        + "to generate a new one.");
            else if ( !colsTrunc.contains(TableReadBase.getInternalName(col)) )
                continue;

            ColumnInfo fieldDescriptor = new ColumnInfo();

            // The column name is stored upper-cased, and the SAP field name falls back to the
            // column name when other:internalname is blank.
            fieldDescriptor.columnName = col.getName().toUpperCase();
            fieldDescriptor.fieldName = col.getAttribute("other:internalname");
            if (StringUtil.isBlank(fieldDescriptor.fieldName))
                fieldDescriptor.fieldName = col.getName();
            fieldDescriptor.sqlType = col.getDataType();
            // Every schema column must carry other:datatype, because it is upper-cased without a
            // null check.
            fieldDescriptor.dataType = col.getAttribute("other:datatype").toUpperCase();
            fieldDescriptor.valueCategory = typeCategory(fieldDescriptor.dataType);
            fieldDescriptor.columnSize = col.getColumnSize();
            if (keys.contains(col.getName()))
                fieldDescriptor.hidden = true;
            this.columns.add(fieldDescriptor);
        }

        // The field list sent to SAP comes from the builder, not from the columns collected above.
        this.params.set("Cols", params.getFieldList());
    }

    /**
     * Returns null, which leaves OrderBy unset, when there are no sort items, the read options
     * lack order support, or the table is not transparent. It also returns null if any sort column
     * is missing from the schema, so one unknown column drops the whole ordering. For example,
     * ORDER BY a DESC, b gives '<a> DESCENDING , <b> ASCENDING ' using internal names, trailing
     * space included.
     */
    private String buildOrderBy(ColumnList<OrderByItem> sorters, String tableName) throws ConversionException {
        if ( sorters == null || sorters.size() == 0 )
            return null;

        if ( readTableOptions == null || !readTableOptions.supportsOrderBy || !isTableTransparent(tableName) )
            return null;

        StringBuilder orderBy = new StringBuilder();
        for (int i = 0; i < sorters.size(); i++) {
            OrderByItem sorter = sorters.get(i);
            ColumnDescriptor2 colDesc = this.tableSchema.find(sorter.getName());

            if (colDesc == null)
                return null;
            else {
                if ( orderBy.length() > 0 )
                    orderBy.append(", ");
                orderBy.append(TableReadBase.getInternalName(colDesc));

                if ( sorter.getOrder() == SortOrder.Desc )
                    orderBy.append(" DESCENDING ");
                else
                    orderBy.append(" ASCENDING ");
            }
        }

        return orderBy.toString();
    }

    /**
     * A missing, zero or negative PageSize falls back to 50000.
     */
    private int getPageSize() throws ConversionException {
        int pageSize = this.connection.getInt("PageSize", 50000);
        if ( pageSize <= 0 )
            pageSize = 50000;
        return pageSize;
    }

    @Override
    public void fetchPage(RfcIterator rfcReturn) throws ConversionException {

        // The count path writes one row of counts for the collected count columns, commits it and
        // skips column mapping.
        if (countOnly) {
            PropertiesParser.writeCounts(this.countColumns, rfcReturn
                    .getValue("Count"), this.context.getOutput());

            this.context.commitRow();
            return;
        }

        // Map the result columns to columns to return in rows, if needed
        if (this.pageNumber == 1) {
            mapResultColumns(rfcReturn, this.context.getOutput(), this.columns);
        }

        // Write SAP records.
        this.context.getOutput().setRow(
                convertRow(rfcReturn, this.columns,
                        null, this.context.getOutput(),
                        this.whitespaceToNull, this.trimMode,
                        this.langCode, this.ignoreInvalidDates,
                        this.tzOffsetHours, this.tzOffsetMinutes));
        this.pageNumber++;
        this.context.commitRow();
    }
}
