/*
 * Reads a remote table for a query by picking a reader path, building the request parameters, and
 * then turning each returned row into an output row. execute sends a query to one of three paths.
 * Queries with a tabkey state entry or a ReplicateDateTimeColumn comparison go to ChangeDocReader.
 * Stream-mode connections go to SapQueryReader2. All other queries go to prepareQuery.
 * prepareQuery resets the per-query fields, settles the pagination scheme, offset and limit, and
 * fills params with columns, filter and sort options. It then runs a function with this object as
 * the row handler. fetchPage is called for each returned row and reads the columns, limits and
 * sort keys that prepareQuery left in the fields.
 */
package CyvaRix;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

public class SapTableReader3 extends TableReadBase implements ReaderHandler, Operation {

  /**
   * Replaced by the LangCodeFormat connection setting when it is set, upper-cased with spaces
   * removed, so "ab cd" becomes "ABCD".
   */
  private String langCode = "SAP";
  /**
   * One-based count of rows handled by fetchPage, reset to 1 by prepareQuery. A value of 1
   * triggers column mapping, and equality with rowLimit marks the last row of a page.
   */
  private int currentRowIndex = 1;
  private boolean countOnly = false;
  private boolean ignoreInvalidDates = false;
  private String trimStrings = "TrimAll";
  /**
   * True when prepareQuery got a non-empty replicate-dates filter. Offset and limit are then 0,
   * and every row carries the placeholder token instead of a real page position.
   */
  private boolean hasRowsNext = false;
  private SortKeys table = null;
  private Vector<ColumnInfo> columns = new Vector<ColumnInfo>();
  private List<String> countColumnAggregates = new ArrayList<String>();
  private boolean emptyStringAsNull = false;
  /**
   * Columns used for key pagination: order-by columns first, then the remaining key columns in
   * table order, with CLNT-typed columns excluded.
   */
  private SortKeys sortKeys = new SortKeys();
  private String paginationScheme = SapTableReader3.DEFAULT_MODE;
  private int rowIndex = 0;
  private int rowLimit = 0;
  /**
   * Set by computeRowLimit when the query's own limit ends inside the current page, so fetchPage
   * emits no next-page token.
   */
  private boolean reachedMaxRows = false;
  /**
   * Hours and minutes of the local raw UTC offset, recomputed in each prepareQuery and passed to
   * convertRow.
   */
  private int timeZoneHours = 0;
  private int timeZoneMinutes = 0;

  public SapTableReader3() {
  }

  @Override
  public String getLangMap() {
    return "";
  }

  @Override
  @SuppressWarnings("unchecked")
  public void execute( FunctionArguments args) throws ConversionException {
    QueryRequest query = (QueryRequest)args.getObject("query");
    ConnectionContext sessionState = (ConnectionContext)args.getObject("statestore");
    Connection2 sessionContext = (Connection2)args.getObject("connection");

    // A stored tabkey or a replicate date filter wins over stream mode, which wins over the plain
    // table read.
    if ( ((sessionState.get("tabkey") != null)) ||
         (hasReplicateDateTimeFilter(query.getSelect().getWhere())) )
      new ChangeDocReader().load(args, false);
    else if (isStreamReadMode(sessionContext) )
      new SapQueryReader2().execute(args);
    else
      prepareQuery(args, null);
  }


  /**
   * Recurses only through And conditions, so a ReplicateDateTimeColumn comparison under an Or
   * gives false. The column may be on either side of a literal, so both "ReplicateDateTimeColumn >
   * 'x'" and "'x' < ReplicateDateTimeColumn" give true.
   */
  public static boolean hasReplicateDateTimeFilter(Expression filter) {
    boolean hasReplicateDate = false;

    if (filter instanceof LogicalCondition) {
      LogicalCondition and = (LogicalCondition) filter;
      if (and.getOperator() == LogicalOperator.And) {
        hasReplicateDate = hasReplicateDateTimeFilter(and.getLeft());
        if (!hasReplicateDate)
          hasReplicateDate = hasReplicateDateTimeFilter(and.getRight());
      }
    } else if (filter instanceof ComparisonExpression) {
      ComparisonExpression comparison = (ComparisonExpression) filter;
      if ((comparison.getLeft() instanceof ColumnReference) &&
          (comparison.getRight() instanceof Literal) &&
          NormalizationConfig.same(((ColumnReference) comparison.getLeft()).getName(), "ReplicateDateTimeColumn")){
        hasReplicateDate = true;
      }else if ((comparison.getRight() instanceof ColumnReference) &&
                (comparison.getLeft() instanceof Literal) &&
                NormalizationConfig.same(((ColumnReference) comparison.getRight()).getName(), "ReplicateDateTimeColumn")){
        hasReplicateDate = true;
      }

    }
    return hasReplicateDate;
  }

  /**
   * replicateDatesFilter is null when called from execute. A non-empty value turns off paging and
   * is ANDed into the where clause.
   */
  public void prepareQuery(FunctionArguments args, String replicateDatesFilter) throws ConversionException {
    configure(args);
    QueryRequest query = (QueryRequest)args.getObject("query");
    String rfcTableName = query.getTable().getTableName();
    // Per-query state is rebuilt here so a reused reader does not carry over columns, sort keys or
    // the last row counter.
    columns = new Vector<ColumnInfo>();
    sortKeys = new SortKeys();
    currentRowIndex = 1;
    reachedMaxRows = false;
    countOnly = false;
    table = fetchTableDef(args, rfcTableName);

    hasRowsNext = !StringUtil.isEmpty(replicateDatesFilter);
    if (hasRowsNext) {
      rowIndex = 0;
      rowLimit = 0;
    } else {
      String sPaginationScheme = connection.get( "PaginationScheme" );

      boolean hasKey = true;
      // Sort keys are gathered only for the key and default schemes; other schemes use the query's
      // ORDER BY directly.
      if (StringUtil.isEqual(sPaginationScheme, SapTableReader3.KEY_PARAM) || StringUtil.isEqual(sPaginationScheme, SapTableReader3.DEFAULT_MODE)) {


        ColumnList<OrderByItem> columnsInQuery = query.getSelect().getOrderBy();

        for (OrderByItem col : columnsInQuery){
          String colName = col.getName();
          ColumnDescriptor2 colDef = table.find(colName);
          if (colDef != null ) {
            if (!StringUtil.isEqual("CLNT", colDef.getAttribute("other:datatype"))) {
              // hasKey is cleared whenever a non-CLNT key column is added. It stays true only if
              // no such key column reaches sortKeys, and resolvePaginationScheme reads it.
              if (colDef.isKey())
                hasKey = false;
              sortKeys.add(colDef);
            }
          }
        }
        // Appends the remaining key columns not already taken from ORDER BY.
        for (int index = 0; index < table.size(); index++) {
          ColumnDescriptor2 colDef = table.get(index);
          if (colDef.isKey() && !StringUtil.isEqual("CLNT", colDef.getAttribute("other:datatype"))) {
            if (sortKeys.indexOf(colDef) < 0) {
              if (colDef.isKey())
                hasKey = false;
              sortKeys.add(colDef);
            }
          }
        }
      }

      paginationScheme = resolvePaginationScheme( sPaginationScheme, rfcTableName, hasKey );

      int selectRowLimit = query.getSelect().getLimit();
      int selectRowIndex = query.getSelect().getOffset();
      String rowsNextToken = args.getValue("rows@next");

      // Offset and limit both depend on the rows@next token; the limit step may also set
      // reachedMaxRows.
      rowIndex = computeRowOffset(selectRowIndex, rowsNextToken, paginationScheme );
      rowLimit = computeRowLimit(selectRowLimit, rowsNextToken, paginationScheme );
    }
    params.set("RowIndex", StringUtil.intToString(rowIndex));
    params.set("RowCount", StringUtil.intToString(rowLimit));

    countColumnAggregates = new ArrayList<String>();
    if (query.getTable() != null)
      countColumnAggregates = PropertiesParser.getAggregateColumns("count", query);

    // A saptablename attribute sets both domain and table. Without it, only one of them is set:
    // domain from the table argument when present, else table from the query.
    TableMetadata columnMetadata = PropertiesParser.getTableInfo(connection, null, null, rfcTableName);
    if (!StringUtil.isEmpty(columnMetadata.getAttribute("other:saptablename"))) {
      params.set("domain", columnMetadata.getAttribute("other:saptablename"));
      params.set("table", columnMetadata.getAttribute("other:saptablename"));
    } else {
      if (!StringUtil.isEmpty(args.getValue("table")))
        params.set("domain", args.getValue("table"));
      else
        params.set("table", rfcTableName);
    }

    trimStrings = connection.get( "TrimStrings" );
    ignoreInvalidDates = connection.getBoolean("IgnoreInvalidDates", false);
    emptyStringAsNull = StringUtil.toBoolean(connection.get("WhitespaceToNull"), false);

    if (!StringUtil.isEmpty(connection.get("LangCodeFormat"))) {
      langCode = connection.get("LangCodeFormat");
      langCode = langCode.toUpperCase().replace(" ", "");
    }

    ReadTableQuery builder=new ReadTableQuery();
    if (!StringUtil.isEmpty(connection.get("ReadTableFunction")))
      builder.setFunctionName(connection.get("ReadTableFunction"));
    // Filter optimization is turned on only when initialValueMode equals "Null".
    builder.setOptimizeFilters(StringUtil.isEqual(initialValueMode, "Null"));
    builder.setFieldTable(table);

    // Under key pagination the sort key columns are requested too, since buildKeyFilter needs
    // their values from the last row.
    if (StringUtil.isEqual(paginationScheme, SapTableReader3.KEY_PARAM)) {
      builder.setExtraFields(sortKeys);
    }

    // When USE_ET_DATA_4_RETURN is missing or false, the query is built for the plain read-table
    // form.
    boolean readUsingRFC_READ_TABLE = (!StringUtil.toBoolean(params.getValue("USE_ET_DATA_4_RETURN"), false));

    builder.buildQuery(query.getSelect(), readUsingRFC_READ_TABLE,
                       connection.getBoolean("SupportServerSideCount", false));

    // A count-only query asks for RowCount -1. At the end, it runs ReadTableFunction instead of
    // the row-event reader.
    if (StringUtil.isEqual(builder.getCountModeName(), "CountOnly")){
      params.set("RowCount", "-1");
      countOnly = true;
    }

    // Key pagination needs the rows sorted, so a missing GET_SORTED and OrderBy support is an
    // error rather than a silent unsorted read.
    if (StringUtil.isEqual(paginationScheme, SapTableReader3.KEY_PARAM)) {
      boolean supportGetSorted = StringUtil.toBoolean(params.getValue("SUPPORT_GET_SORTED"), false) ;
      if (supportGetSorted)
        params.set("GET_SORTED", "true");
      else {
        boolean supportOrderBy = StringUtil.toBoolean(params.getValue("SupportOrderBy"), false);
        if (supportOrderBy) {
          String orderBy = buildOrderBy(this.sortKeys);
          params.set("OrderBy", orderBy);
        } else {
          throw ErrorFactory.create(new ErrorMessage("Please use the function RFC_READ_TABLE with " +
              "the parameter 'GET_SORTED' or the Z_CUSTOM_READ_TABLE with the parameter 'ORDER_BY' when " +
              "the paginationScheme = 'key'."));
        }
      }
    } else if (StringUtil.isEqual(paginationScheme, SapTableReader3.DEFAULT_MODE)) {
        // The default scheme asks for sorting only on transparent tables; otherwise it sets
        // GET_SORTED to false or leaves OrderBy unset, and raises no error.
        boolean isTransparent = isTableTransparent(rfcTableName);
        boolean supportGetSorted = StringUtil.toBoolean(params.getValue("SUPPORT_GET_SORTED"), false);
        if (supportGetSorted){
          if (isTransparent)
            params.set("GET_SORTED", "true");
          else
            params.set("GET_SORTED", "false");
        } else {
          boolean supportOrderBy = StringUtil.toBoolean(params.getValue("SupportOrderBy"), false);
          if (supportOrderBy && isTransparent) {
            String orderBy = buildOrderBy(this.sortKeys);
            params.set("OrderBy", orderBy);
          }
        }
    } else {
      // Other schemes pass the query's own ORDER BY. For A ascending and B descending this gives
      // "A ASCENDING , B DESCENDING ", and items with neither order add only the name.
      boolean supportOrderBy = StringUtil.toBoolean(params.getValue("SupportOrderBy"), false);
      if (supportOrderBy) {
        ColumnList columnsInQuery = query.getSelect().getOrderBy();
        StringBuilder orderBy = new StringBuilder();
        for (int index = 0; index < columnsInQuery.size(); index++) {
          OrderByItem col = (OrderByItem) columnsInQuery.get(index);
          orderBy.append(col.getName());
          if (col.getOrder() == SortOrder.Asc)
            orderBy.append(" ASCENDING ");
          else if (col.getOrder() == SortOrder.Desc)
            orderBy.append(" DESCENDING ");
          if (index < columnsInQuery.size() - 1)
            orderBy.append(", ");
        }
        params.set("OrderBy", orderBy.toString());
      }
    }

    String columnsList =  builder.getFieldList();
    List fieldNamesInQuery = builder.getFieldNames();
    SortKeys orderByColumns = builder.getSelectedFields();
    // Output columns follow table order, skip ReplicateDateTimeColumn, and keep only fields the
    // builder selected.
    for (int index = 0; index < table.size(); index++) {
      ColumnDescriptor2 colDef = table.get(index);
      if ("ReplicateDateTimeColumn".equals(colDef.getName()))
        continue;

      String value = table.getAttribute(index, "other");
      if (!StringUtil.isEmpty(value)) {
        // A comma past the first character of the "other" attribute makes the whole read fail with
        // a schema error.
        if (value.indexOf(',') > 0)
          throw new SchemaException("The table schema for " +
                                       query.getTable().getTableName() +
                                       " is no longer supported. " +
                                       "Please run the CreateTableSchema stored procedure "+
                                       "again to generate a new one.");
      }
      if (fieldNamesInQuery.contains(getInternalName(colDef))) {
        ColumnInfo outputColumn = new ColumnInfo();
        outputColumn.columnName = colDef.getName().toUpperCase();
        // Falls back to the column name when no internal name is stored.
        outputColumn.fieldName = colDef.getAttribute("other:internalname");
        if (StringUtil.isEmpty(outputColumn.fieldName))
          outputColumn.fieldName = colDef.getName();
        outputColumn.sqlType = colDef.getDataType();
        outputColumn.dataType = colDef.getAttribute("other:datatype").toUpperCase();
        outputColumn.valueCategory = typeCategory(outputColumn.dataType);
        outputColumn.columnSize = colDef.getColumnSize();
        outputColumn.decimals = colDef.getScale();

        // Columns the builder lists in getSelectedFields are marked hidden.
        if (orderByColumns.contains(colDef.getName()))
          outputColumn.hidden = true;

        columns.add(outputColumn);
      }
    }
    params.set("Cols", columnsList);

    String whereClause = builder.getWhereClause();
    // In replicate mode the date filter is ANDed to any builder filter, or used alone.
    if (hasRowsNext) {
      if (!StringUtil.isEmpty(whereClause))
        whereClause += " AND " + replicateDatesFilter;
        else
          whereClause = replicateDatesFilter;
    } else {
      if (StringUtil.isEqual(paginationScheme, SapTableReader3.KEY_PARAM)) {
        // The key-scheme token has the form "count,filter". Splitting with limit 2 keeps commas
        // inside the filter, and the filter is checked before being wrapped in parentheses and
        // ANDed.
        String[] paging = StringUtil.isEmpty(args.getValue("rows@next")) ? null : args.getValue("rows@next").split(",", 2);
        if (paging != null && paging.length == 2) {
          if (!StringUtil.isEmpty(paging[1])) {
            String keyFilter = checkKeyFilter(paging[1]);
            if (!StringUtil.isEmpty(whereClause))
              whereClause += " AND ( " + keyFilter + " )";
            else
              whereClause = keyFilter;
          }
        }
      }
    }
    params.set("Query", whereClause);
    if (!StringUtil.isEmpty(whereClause))
      connection.getLogger().log(2,
                                   MessageKeys.SAP_QUERY, "Querying SAP with filter: " + whereClause);

    params.set("ConnectionGuid", connection.getGuid());
    // Concatenating with "" turns a null query id into the text "null".
    params.set("QueryGuid",  (String)args.getObject("queryid") + "");

    GregorianCalendar calendar = new GregorianCalendar();
    // getRawOffset is in milliseconds and excludes daylight saving. For +5:30 it is 19800000,
    // giving 5 hours and 330 % 60 = 30 minutes; negative offsets give negative parts.
    timeZoneHours = calendar.getTimeZone().getRawOffset()/1000/60/60;
    timeZoneMinutes = (calendar.getTimeZone().getRawOffset()/1000/60) % 60;

    // Passing this as the handler routes each returned row to fetchPage.
    if ( !countOnly ) {
      params.set("PushType", "Event");
      args.execute(new SapTableReader2(), params, this);
    } else {
      args.execute( new ReadTableFunction(), params, this);
    }
    return;
  }


  /**
   * MaxRows returns the query limit, with negatives turned into 0. Otherwise the page size is
   * PageSize, which defaults to 5000 for SOAP connections and 50000 for others, and SOAP is capped
   * at 5000. A PageSize of 0 or less falls back to the query limit.
   */
  private int computeRowLimit(int rowCountInQuery, String pageToken,
                              String sPaginationScheme) throws ConversionException {
    if (StringUtil.isEqual(sPaginationScheme, "MaxRows"))
      return Math.max(rowCountInQuery,0);

    int skipNbrRows = parseSkippedRows(pageToken, sPaginationScheme);
    boolean isRfcTable = StringUtil.isEqual(connection.get("ConnectionType"),"SOAP");
    int defaultValue = isRfcTable ? 5000 : 50000;
    int maxReturnedRows = connection.getInt( "PageSize", defaultValue );
    if (maxReturnedRows <= 0)
      maxReturnedRows = Math.max(rowCountInQuery,0);
    else if (isRfcTable && (maxReturnedRows > 5000))
      maxReturnedRows = 5000;

    // A query limit of -1 means no limit, so a full page is requested. Otherwise, with limit 120,
    // token "100" and page size 50000, only 20 rows remain; that value is returned and
    // reachedMaxRows is set.
    if (rowCountInQuery == -1)
      return maxReturnedRows;
    else if ( maxReturnedRows > (rowCountInQuery - skipNbrRows )){
      reachedMaxRows = true;
      return (rowCountInQuery - skipNbrRows );
    }
    return maxReturnedRows;
  }


  /**
   * Without a token, the query offset is used, never below 0. The "Key" scheme restarts at 0
   * because its token filter does the skipping. Otherwise token "100" with offset 10 gives 110.
   */
  private int computeRowOffset(int rowIndexInQuery, String pageToken,
          String sPaginationScheme) throws ConversionException {

    if (StringUtil.isEmpty(pageToken))
      return Math.max(rowIndexInQuery,0);

    if (StringUtil.isEqual(sPaginationScheme, "Key"))
      return 0;

    int nbrRows = StringUtil.toInt(pageToken, 0);
    if (rowIndexInQuery > 0) {
      return nbrRows + rowIndexInQuery;
    } else {
      return nbrRows;
    }
  }


  /**
   * Returns how many rows earlier pages already returned. Under "Key", "250,( A > 'x' )" gives 250
   * from the part before the first comma; a non-numeric token gives the fallback 0 passed to
   * toInt.
   */
  private int parseSkippedRows(String pageToken, String sPaginationScheme) throws ConversionException {
    int maxRowNbr = -1;
    int skipNbrRows = 0;
    String[] paging = null;

    if (StringUtil.isEmpty(pageToken))
      return skipNbrRows;

    if (StringUtil.isEqual(sPaginationScheme, "MaxRows")) {
      return 0;
    } else if (StringUtil.isEqual(sPaginationScheme, "Key")) {
      paging = StringUtil.split(pageToken, ",");
      skipNbrRows = StringUtil.toInt(paging[0], 0);
    } else {
      skipNbrRows = StringUtil.toInt(pageToken, 0);
    }
    return skipNbrRows;
  }

  /**
   * For keys F1 and F2 this yields "F1 ASCENDING , F2 ASCENDING ", using internal field names.
   */
  private String buildOrderBy(SortKeys table) throws ConversionException {
    StringBuilder orderBy = new StringBuilder();
    for (int i = 0; i < table.size(); i ++) {
      orderBy.append(TableReadBase.getInternalName(table.get(i)));
      orderBy.append(" ASCENDING ");
      if (i < (table.size() -1))
        orderBy.append(", ");
    }
    return orderBy.toString();
  }

  /**
   * Builds a "rows after this one" filter from the row's sort key values, in key order. For keys A
   * and B with values 1 and x it gives " ( A > '1' )  OR  ( A = '1' AND B > 'x' ) ". Key columns
   * that match no output column add nothing.
   */
  private String buildKeyFilter(RfcIterator row,
                                Vector<ColumnInfo> columns, SortKeys keys) throws ConversionException {
    StringBuilder sb = new StringBuilder();
    Vector values = row.getRow();

    for (int outrowIndex = 0; outrowIndex < keys.size(); outrowIndex++) {
      StringBuilder sbIteration = new StringBuilder();
      sbIteration.append(" ( ");
      for (int inrowIndex = 0; inrowIndex <= outrowIndex; inrowIndex++) {
        ColumnDescriptor2 colDef = keys.get(inrowIndex);
        for (ColumnInfo col : columns) {
          if (StringUtil.isEqual(col.columnName, colDef.getName())) {
            // Reads the value at col.index in the row vector and escapes its quotes before placing
            // it in the literal.
            String value = escapeQuotes((String) values.get(col.index));
            if (inrowIndex < (outrowIndex)) {
              sbIteration.append(col.fieldName).append(" = ").append("'").
                                append(value).append("' AND ");
            } else {
              sbIteration.append(col.fieldName).append(" > ").append("'").
                                append(value).append("'");
            }
            break;
          }
        }
      }
      sbIteration.append(" ) ");
      if (outrowIndex > 0)
        sb.append(" OR ");
      sb.append(sbIteration);
    }

    return sb.toString();
  }


  /**
   * Rebuilds, as a regex, the exact shape buildKeyFilter gives for the current sortKeys and
   * columns. It rejects any token filter that does not match in full, so only that shape reaches
   * the where clause.
   */
  private String checkKeyFilter(String filter) throws ConversionException {
    // Matches a single-quoted literal in which a doubled quote stands for one quote character.
    String literal = "'(?:[^']|'')*'";
    StringBuilder pattern = new StringBuilder("\\s*");
    for (int outrowIndex = 0; outrowIndex < sortKeys.size(); outrowIndex++) {
      if (outrowIndex > 0)
        pattern.append("OR\\s*");
      pattern.append("\\(\\s*");
      for (int inrowIndex = 0; inrowIndex <= outrowIndex; inrowIndex++) {
        ColumnDescriptor2 colDef = sortKeys.get(inrowIndex);
        for (ColumnInfo col : columns) {
          if (StringUtil.isEqual(col.columnName, colDef.getName())) {
            // Quoting makes field names with regex characters match literally.
            pattern.append(Pattern.quote(col.fieldName));
            if (inrowIndex < outrowIndex)
              pattern.append("\\s*=\\s*").append(literal).append("\\s*AND\\s*");
            else
              pattern.append("\\s*>\\s*").append(literal).append("\\s*");
            break;
          }
        }
      }
      pattern.append("\\)\\s*");
    }
    if (!Pattern.matches(pattern.toString(), filter))
      throw ErrorFactory.create(new ErrorMessage("The rows@next value is not valid."));
    return filter;
  }


  /**
   * Key pagination falls back to the default scheme, with a warning, when hasKey is still true or
   * the table is not transparent.
   */
  private String resolvePaginationScheme(String paginationScheme,
                                         String rfcTableName, boolean hasKey) throws ConversionException {
    String returnedPaginationScheme = paginationScheme;
    if (StringUtil.isEqual(paginationScheme, SapTableReader3.KEY_PARAM)) {
      if (hasKey || !isTableTransparent(rfcTableName)) {
        returnedPaginationScheme = SapTableReader3.DEFAULT_MODE;
        connection.getLogger().log(1,
                                     MessageKeys.SAP_QUERY, "Warning : the table '{0}' does not support the " +
                                     "ORDER BY clause or has no primary key. We would use the " +
                                     "default pagination scheme instead of key pagination scheme", rfcTableName);
      }
    }
    return returnedPaginationScheme;
  }


  @Override
  public void fetchPage(RfcIterator rowIterator) throws ConversionException {
    // In count-only mode each row writes the Count value into the count aggregates and commits; no
    // column mapping or token is involved.
    if(countOnly) {
      PropertiesParser.writeCounts(this.countColumnAggregates, rowIterator.getValue("Count"),
                                 this.context.getOutput());
      this.context.commitRow();
    } else {
    
    if(currentRowIndex == 1 )
      mapResultColumns(rowIterator, this.context.getOutput(), columns);

    String newPageToken = null;
    if (hasRowsNext) {
      newPageToken = "DummyToken";
    } else {
      // Only the last row of a full page gets a token. With token "100" and rowLimit 50, the 50th
      // row gets "150", and under key pagination "150," plus the key filter built from that row.
      if((currentRowIndex == rowLimit) && !reachedMaxRows){
        StringBuilder nextRows = new StringBuilder();
        nextRows.append(parseSkippedRows(this.context.getValue("rows@next"), paginationScheme) + currentRowIndex);
        if (StringUtil.isEqual(paginationScheme, SapTableReader3.KEY_PARAM)){
          nextRows.append(",");
          nextRows.append(buildKeyFilter(rowIterator, columns, this.sortKeys));
        }
        newPageToken = nextRows.toString();
      }
    }

    Vector<ColumnInfo> bindings = columns;
    // Rows other than the page's last get a null token, and replicate mode puts the placeholder on
    // every row.
    this.context.getOutput().setRow(convertRow( rowIterator, bindings, newPageToken,
                                  this.context.getOutput(), emptyStringAsNull,
                                  trimStrings, langCode,
                                  ignoreInvalidDates, timeZoneHours, timeZoneMinutes));

    // The counter moves up after conversion, so the check against rowLimit above sees the current
    // row's one-based position.
    currentRowIndex ++;
    this.context.commitRow();
    }
  }
}
