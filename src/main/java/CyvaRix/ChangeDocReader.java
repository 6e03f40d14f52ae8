/*
 * Finds which rows of one SAP table changed by reading change documents, then loads those rows or
 * their keys. If the state store has no saved "tabkey" set, load looks up the table's object
 * classes in TCDOB, collects CHANGENR values from CDHDR under date limits taken from the query,
 * and reads TABKEY values from CDPOS in batches. fetchPage handles rows for every request and uses
 * currentTable to tell which phase is running, so load sets currentTable before each execute. With
 * the fullLoad flag, CDPOS keys are emitted directly as rows; otherwise they are saved and then
 * used as key filters to read the table rows.
 */
package CyvaRix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ChangeDocReader extends SapTableReader3 implements ReaderHandler, Operation {
  /**
   * Chooses the CDPOS change-indicator filter, and whether fetchPage emits key rows directly or
   * only collects keys.
   */
  private boolean fullLoad = false;
  /**
   * Reset before each paged request; fetchPage sets it again when a page comes back full.
   */
  private boolean hasMoreRows = true;
  private boolean finished = false;
  /**
   * Page size for CDHDR reads, overridden by the connection's PageSize when that is not empty.
   */
  private int pageSize = 50000;
  /**
   * Rows counted so far in the current page; compared against the page size to detect a full page.
   */
  private int rowCount2 = 0;
  private int rowOffset = 0;
  /**
   * Phase marker read by fetchPage: "CDHDR", "CDPOS", or any other value for the table read
   * itself.
   */
  private String currentTable = null;
  
  /**
   * Only the keys matter; putting a CHANGENR that is already present does not add a second entry.
   */
  private Hashtable<String, String> changeNumbers = null;
  /**
   * Points at the same Hashtable as the saved PropertyStore's values while CDPOS is read, so
   * fetchPage fills the store directly.
   */
  private Hashtable<String, String> tableKeys = null;
  private ArrayList<LayoutField> fieldLayout = null;
  /**
   * Stream mode: one request with a FetchSize, instead of RowIndex/RowCount paging.
   */
  private boolean fetchSupported = false;
  
  public void load(FunctionArguments args, boolean fullLoad) throws ConversionException {
    this.fullLoad = fullLoad;
    context = args;

    configure(args);
    fetchSupported = isStreamMode();
    
    ConnectionContext stateStore = (ConnectionContext)args.getObject("statestore");
    PropertyStore tabKeyStore = (PropertyStore)stateStore.get("tabkey");
    StringBuilder changeObjects = new StringBuilder();
    StringBuilder key = new StringBuilder();
    QueryRequest queryRequest = (QueryRequest)args.getObject("query");
    Vector batchKeys = new Vector();

    // Server time zone used to shift date conditions before they are compared with UDATE/UTIME.
    String tzone = connection.get("ServerTimeZone");
    
    // The change-document phase runs only when no key set is saved yet; otherwise the saved keys
    // are used directly.
    if (tabKeyStore == null) {
      TableMetadata tableDef = PropertiesParser.getTableInfo(connection, null, null, queryRequest.getTableName());

      // Read all business objects from SAP table, so we limit the selection
      params.set("Cols", "OBJECT");
      params.set("Query", "TABNAME = '" + tableDef.getName() + "'");
      params.set("Table", "TCDOB");
      
      for (RfcIterator row : args.query(newReader(), params)) {
        // Builds the object-class list, e.g. ( 'A', 'B' for two objects; the closing bracket is
        // added after the loop.
        changeObjects.append(changeObjects.length() == 0 ? "( '" : ", '")
            .append(row.getValue("object")).append("'");
      }
      
      // no change-document object for the table: no change numbers to read, so no changed rows
      hasMoreRows = changeObjects.length() > 0;
      changeObjects.append(" )");
      
      ColumnDescriptor2 columnDesc = null;
      
      if (!StringUtil.isEmpty(connection.get("PageSize")))
        pageSize = StringUtil.parseInt(connection.get("PageSize"));
      
      changeNumbers = new Hashtable();
      currentTable = "CDHDR";
      StringBuilder dateFilter = new StringBuilder();
      
      buildDateFilter(queryRequest.getSelect().getWhere(), dateFilter, tzone);

      // With date conditions, the filter reads like "( UDATE ... ) AND OBJECTCLAS IN ( 'A' )";
      // without any, only the OBJECTCLAS part remains.
      String dateFilter2 = (dateFilter.length() > 0 ? dateFilter + " AND " : "") + "OBJECTCLAS IN " + changeObjects.toString();
      
      params.set("Cols", "CHANGENR");
      params.set("Query", dateFilter2);
      params.set("Table", "CDHDR");

      // Stream mode needs a single request; RowCount 0 together with FetchSize lets the reader
      // pull every page.
      if (fetchSupported && hasMoreRows) {
        params.set("RowIndex", "0");
        params.set("RowCount", "0");
        params.set("FetchSize", StringUtil.intToString(pageSize));
        
        // Retrieve all change numbers that match the table name and date filters
        args.execute(newReader(), params, this);
        
      }
      else {
        // Each pass requests pageSize rows at rowOffset. For example, with pageSize 50000, a pass
        // that returns 50000 rows moves the offset to 50000 and loops again; a pass that returns
        // 12 rows ends the loop.
        while ( hasMoreRows) {
          // We'll check to see if we got our full page size.  If we did then we need
          // to request more rows.
          hasMoreRows = false;
          rowCount2 = 0;
          params.set("RowIndex", rowOffset + "");
          params.set("RowCount", pageSize + "");
          
          // Retrieve all change numbers that match the table name and date filters
          args.execute(newReader(), params, this);
        }
      }
      
      // The following code retrieves the change documents
      
      params.set("RowIndex", "0");
      // In paged mode CDPOS pages are 50000 rows, the same count fetchPage uses to detect a full
      // CDPOS page.
      params.set("RowCount", StringUtil.intToString(fetchSupported ? 0 : 50000));
      
      currentTable = "CDPOS";
      
      // Save off the table keys
      tabKeyStore = new PropertyStore();
      // The new store and tableKeys share one table, so keys added by fetchPage end up in the
      // stored set.
      tabKeyStore.values = tableKeys = new Hashtable();

      changeObjects.setLength(0);
      
      // The flag picks rows with change indicator 'D', or rows with 'I' or 'U'.
      String posFilter = "TABNAME = '" + tableDef.getName() 
        + "' AND " + (fullLoad ? "CHNGIND = 'D'" : "( CHNGIND = 'I' OR CHNGIND = 'U' )");
      
      // Read the field layout to know how to break down the TABKEY value from the
      // change documents.
      if (this.fullLoad) {
        fieldLayout = readFieldLayout(PropertiesParser.getColumns((MetadataSource)connection,
            queryRequest.getTableName()));
      }
      
      // Each pass takes a batch of change numbers and removes it from changeNumbers, so the loop
      // ends once all of them are consumed.
      while ( changeNumbers.size() != 0) {
        changeObjects.setLength(0);;
        Enumeration enum2 = changeNumbers.keys(); 

        // Limit the size of the CHANGENR IN list sent in a single request
        while ( enum2.hasMoreElements()) {
          String s = (String)enum2.nextElement();
          changeObjects.append(changeObjects.length() > 0 ? "', '" : "( '");
          changeObjects.append(s);
          batchKeys.add(s);
          
          // The limit is checked after a key is added, so one batch can hold up to 2001 change
          // numbers.
          if (changeObjects.length() > 50000 || batchKeys.size() > 2000)
            break;
        }
        
        changeObjects.append("' )");
        
        Iterator it = batchKeys.iterator();
        
        while (it.hasNext()) {
          changeNumbers.remove(it.next());      
        }
        
        batchKeys.clear();
        
        params.set("Cols", "TABKEY");
        params.set("Table", "CDPOS");
        params.set("Query", 
            posFilter + " AND CHANGENR IN " + changeObjects.toString());

        // Retrieve all data change documents for given change numbers
        rowOffset = 0;
        // The offset restarts at 0 for every batch; in stream mode the body runs exactly once.
        do {
          hasMoreRows = false;
          rowCount2 = 0;
          params.set("RowIndex", rowOffset + "");
          args.execute(newReader(), params, this);
        } while ( !fetchSupported && hasMoreRows);
      }
      
      tableKeys = null;
      // Saving the key set under "tabkey" means the next load with this state store skips the
      // change-document reads.
      stateStore.put("tabkey", tabKeyStore);
    }

    // The key set is turned into OR-ed key filters against the table, each batch limited by
    // where-clause length and key count.
    if ( !fullLoad) {
      currentTable = "RFCGETTABLE";
      Enumeration enum2;
      key.setLength(0);;
      StringBuilder whereClause = new StringBuilder();
      params.remove("Cols");
      params.remove("Query");
      params.remove("Table"); 

      // Keep looping until we've retrieved rows for all the keys
      // We manage paging ourselves by using a where clause without
      // using row offset and row limit.
      while (fetchSupported || !finished) {
        // Stops once every saved key has been sent in some batch.
        if (tabKeyStore.values.size() == 0)
          break;

        if (fieldLayout == null) {
          fieldLayout = readFieldLayout(PropertiesParser.getColumns((MetadataSource)connection, 
              queryRequest.getTableName()));
        }
        
        // Iterate over the keys to create the filter expression
        enum2 = tabKeyStore.values.keys(); 
        while ( enum2.hasMoreElements()) {
          String tabKey = (String)enum2.nextElement(); 
          
          // The limit is checked before a key is added, so a batch holds at most 2001 keys.
          if (whereClause.length() > 50000 || batchKeys.size() > 2000)
            break;
          
          // Turns the TABKEY into "( FIELD = 'value' AND ... )" using the key field layout.
          buildKeyFilter(tabKey, fieldLayout, key);
                    
          if (key.length() > 0) {
            whereClause.append(whereClause.length() > 0 ? " OR " : "( ").append(key);
          }
          
          key.setLength(0);
          batchKeys.add(tabKey);
        }
        
        whereClause.append(" )");
        
        // Now remove keys that are already added to the where clause
        Iterator it = batchKeys.iterator();

        // Keys sent in this batch are removed from the saved set, which shrinks it toward the
        // break above.
        while (it.hasNext())
          tabKeyStore.values.remove(it.next());      
        
        batchKeys.clear();
        
        // Stream mode sends the filter through a separate SapQueryReader2; otherwise prepareQuery
        // runs it through this reader, and fetchPage then sets finished.
        if (fetchSupported) {
          SapQueryReader2 reader = new SapQueryReader2();
          reader.executeQueryWithFilter(args, whereClause.toString());
        }
        else {
          prepareQuery(args, whereClause.toString());
        }
        
        whereClause.setLength(0);
      }
      
      return;
    }
  }
  
  /**
   * Splits a TABKEY into consecutive key fields by their lengths and writes each piece as an
   * output column, client fields included; the last field takes whatever remains.
   */
  private static void fillKeyFields(FunctionArguments context, String tabkey, 
      ArrayList<LayoutField> fieldLayout) throws ConversionException {
    int startPos = 0;

    Iterator<LayoutField> it = fieldLayout.iterator();
    
    while (it.hasNext()) {
      LayoutField layoutField = it.next(); 
      
      if (startPos > tabkey.length())
        break;
            
      if (startPos + layoutField.length <= tabkey.length()) {
        context.setOutput(layoutField.name, tabkey.substring(startPos, startPos + layoutField.length));
      }
      else {
        context.setOutput(layoutField.name, tabkey.substring(startPos));
      }
      
      startPos += layoutField.length;
    }
  }
  
  /**
   * Splits a TABKEY like fillKeyFields does, but skips client fields. For example, with MANDT (3,
   * client) and MATNR (18), the key "100MAT001" gives "( MATNR = 'MAT001' )", because MATNR runs
   * past the end and takes the rest.
   */
  private static void buildKeyFilter(String tabkey, ArrayList<LayoutField> layout, StringBuilder expression) throws ConversionException {
    int startPos = 0;
    Iterator<LayoutField> it = layout.iterator();
    
    while (it.hasNext()) {
      LayoutField layoutField = it.next(); 
      
      if (startPos > tabkey.length()) {
        break;
      }
      
      // Client fields are not part of the filter
      if ( !layoutField.useInFilter) {
        // The skipped field's length still advances the position, so later fields stay aligned.
        startPos += layoutField.length;
        continue;
      }
      
      if (startPos + layoutField.length <= tabkey.length()) {
        expression.append(expression.length() == 0 ? "( " : " AND ")
        .append(layoutField.name).append(" = '")
        .append(TableReadBase.escapeQuotes(tabkey.substring(startPos, startPos + layoutField.length))).append("'");
      }
      else {
        expression.append(expression.length() == 0 ? "( " : " AND ")
        .append(layoutField.name).append(" = '")
        .append(TableReadBase.escapeQuotes(tabkey.substring(startPos))).append("'"); 
      }
      
      startPos += layoutField.length;
    }
    
    expression.append(" )");
  }
  
  /**
   * Keeps only key columns, in column order, with lengths from "other:leng" (-1 when missing);
   * CLNT-typed columns are marked as not used in filters.
   */
  private static ArrayList<LayoutField> readFieldLayout(ColumnDescriptor2[] columns) throws ConversionException {
    ArrayList<LayoutField> list = new ArrayList();
    
    for (ColumnDescriptor2 column : columns) {
      if (column.isKey()) {
        boolean isKey = true;
        int length;
        
        if (StringUtil.isEqual(column.getAttribute("other:datatype"), "CLNT"))
          isKey = false;
          
        length = StringUtil.toInt(column.getAttribute("other:leng"), -1);
        list.add(new LayoutField(column.getName(), length, isKey));
      }
    }
    
    return list;
  }
  
  /**
   * Walks AND trees only, so conditions under OR or other nodes add nothing. Each comparison
   * between ReplicateDateTimeColumn and a literal becomes a UDATE/UTIME range, and several are
   * joined with AND.
   */
  private static void buildDateFilter(Expression where, StringBuilder buf, String tz) throws ConversionException {
    if (where instanceof LogicalCondition) {
      LogicalCondition bb = (LogicalCondition)where;
      
      if (bb.getOperator() == LogicalOperator.And) {
        buildDateFilter(bb.getLeft(), buf, tz);
        buildDateFilter(bb.getRight(), buf, tz);
      }
    }
    else if (where instanceof ComparisonExpression) {
      // Look for either the ReplicateDateTimeColumn function on left or
      // right side of the binary expression
      ComparisonExpression be = (ComparisonExpression)where;
      ResultValue rv = null;
      ComparisonOperator op = ComparisonOperator.NONE;
      
      // When the literal is on the left, the operator is mirrored so the condition reads as
      // column-operator-value, e.g. "v > column" becomes "column < v".
      if (be.getRight() instanceof ColumnReference &&
          be.getLeft() instanceof Literal &&
          NormalizationConfig.same(((ColumnReference)be.getRight()).getName(), "ReplicateDateTimeColumn")) {
        try {
          rv = ResultValue.parse(((Literal)be.getLeft()).getValue());
        } 
        catch (Exception e) {
          throw ErrorFactory.wrap(e);
        }
        op = be.getOperator();
        
        if (op == ComparisonOperator.BIGGER)
          op = ComparisonOperator.SMALLER;
        else if (op == ComparisonOperator.BIGGER_EQUAL)
          op = ComparisonOperator.SMALLER_EQUAL;
        else if (op == ComparisonOperator.SMALLER)
          op = ComparisonOperator.BIGGER;
        else if (op == ComparisonOperator.SMALLER_EQUAL)
          op = ComparisonOperator.BIGGER_EQUAL; 
      }
      else if (be.getLeft() instanceof ColumnReference &&
               be.getRight() instanceof Literal &&
               NormalizationConfig.same(((ColumnReference)be.getLeft()).getName(), "ReplicateDateTimeColumn")) {
        try {
          rv = ResultValue.parse(((Literal)be.getRight()).getValue());
        }
        catch (Exception e) {
          throw ErrorFactory.wrap(e);
        }
        op = be.getOperator();
      }
 
      // The literal is read as system-default local time and moved to the server zone when one is
      // configured.
      if (rv != null) {
        // Convert range value to table values for UDATE and UTIME
        if (!StringUtil.isEmpty(tz))
          rv = ResultValue.parse(rv.getValue().atZone(java.time.ZoneId.systemDefault()).withZoneSameInstant(java.time.ZoneId.of(tz)).toLocalDateTime().toString());
        String dateValue = rv.format("yyyyMMdd");
        String timeValue = rv.format("HHmmss");
        String operator = "";
        String operator2;
        
        // Any operator other than the four handled here falls back to ">=" for UTIME and "> " for
        // UDATE.
        if (op == ComparisonOperator.SMALLER)
          operator2 = "<";
        else if (op == ComparisonOperator.SMALLER_EQUAL)
          operator2 = "<=";
        else if (op == ComparisonOperator.BIGGER)
          operator2 = ">";
        else 
          operator2 = ">=";

        // For "column >= D T" this yields "( UDATE > 'D' OR ( UDATE = 'D' AND UTIME >= 'T' ) )",
        // so rows on the boundary date are compared by time.
        buf.append(buf.length() > 0 ? " AND " : "")
          .append("( UDATE ")
          .append(op == ComparisonOperator.SMALLER || op == ComparisonOperator.SMALLER_EQUAL ? 
                  "< '" : "> '")
          .append(dateValue)
          .append("' OR ") 
          .append("( UDATE = '").append(dateValue)
          .append("' AND UTIME ")
          .append(operator2).append(" '")
          .append(timeValue)
          .append("' ) )");
        
      }
    }
  }

  @Override
  public void fetchPage(RfcIterator iter) throws ConversionException {
    // Dispatches on currentTable, which load sets before each execute.
    if (currentTable.equals("CDHDR")) {
      if ( !fetchSupported) {
        // Page counting is only needed when fetch is not supported
        if (++rowCount2 == pageSize) {
          hasMoreRows = true;
          rowOffset += pageSize;
        }
      }

      // Empty CHANGENR values are skipped.
      if ( !StringUtil.isEmpty(iter.getValue("changenr")))
        changeNumbers.put(iter.getValue("changenr"), "");
    }
    else if (currentTable.equals("CDPOS")) {
      // CDPOS pages are fixed at 50000 rows, matching the RowCount load sets in paged mode.
      if ( !fetchSupported && ++rowCount2 == 50000) {
        hasMoreRows = true;
        rowOffset += 50000;
      }
      if ( !StringUtil.isEmpty(iter.getValue("tabkey"))) {
        // Each key is emitted as one output row and committed straight away.
        if (fullLoad) {
          fillKeyFields(context, iter.getValue("tabkey"), fieldLayout);
          context.commitRow();
        }
        else {
          // Prevent reloading a tabkey if updated more than once since last sync
          if ( !tableKeys.containsKey(iter.getValue("tabkey")))
            tableKeys.put(iter.getValue("tabkey"), "");
        }
      }
    }
    else {
      // Must be reading SAP table
      finished = true;
      // Any other phase is the table read; finished lets load's paged loop continue after a batch
      // that returned rows.
      super.fetchPage(iter);
    }
  }

}
