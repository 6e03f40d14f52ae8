/*
 * Lists query catalogs as read-only VIEW tables. loadTables reads one or both catalog tables, and
 * reg.execute calls fetchPage back once for each row. Each call stores a QueryTableInfo under a
 * table name, and registerTables then writes one output row per name. The tables map, tableNames
 * and workspace are shared between these calls, so the workspace must be set before each read.
 */
package CyvaRix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class QueryTableSource extends TableReadBase implements ReaderHandler {
   private List<String> tableNames = new ArrayList();
   private String workspace = "";
   /**
    * Keyed by exposed table name, which may carry a "_LOCAL" suffix, rather than by the name read
    * from the catalog.
    */
   private Hashtable<String, QueryTableSource.QueryTableInfo> tables = new Hashtable();
   private String catalog = null;
   private String schema = null;

   public void loadTables(FunctionArguments reg) throws ConversionException {
      this.configure(reg);
      this.catalog = this.connection.getCatalog();
      this.schema = this.connection.getSchema();
      String queryMode = this.connection.get("QueryMode");
      this.params.set("Cols", "NUM,QNUM");
      Object[] sortedTableNames = new String[0];
      // Any QueryMode other than None, Global, Local or All, compared without regard to case,
      // raises an error. None returns without reading or writing any rows.
      if (StringUtil.equalsIgnoreCase(queryMode, "None") || StringUtil.equalsIgnoreCase(queryMode, "Global") || StringUtil.equalsIgnoreCase(queryMode, "Local") || StringUtil.equalsIgnoreCase(queryMode, "All")) {
         if (!StringUtil.equalsIgnoreCase(queryMode, "None")) {
            if (StringUtil.equalsIgnoreCase("Global", queryMode)) {
               this.workspace = "Global";
               this.params.set("Table", "AQGQCAT");
               reg.execute(this.newReader(), this.params, this);
               sortedTableNames = this.tableNames.toArray();
            } else if (StringUtil.equalsIgnoreCase("Local", queryMode)) {
               this.workspace = "Local";
               this.params.set("Table", "AQLQCAT");
               reg.execute(this.newReader(), this.params, this);
               sortedTableNames = this.tableNames.toArray();
            } else if (StringUtil.equalsIgnoreCase("All", queryMode)) {
               this.workspace = "Global";
               this.params.set("Table", "AQGQCAT");
               reg.execute(this.newReader(), this.params, this);
               this.workspace = "Local";
               this.params.set("Table", "AQLQCAT");
               reg.execute(this.newReader(), this.params, this);
               // In All mode the global catalog is read first, so a local query with the same name
               // gets the suffixed name. The combined list is then sorted with NameComparator,
               // while the single-catalog modes keep the order the rows were read.
               sortedTableNames = StringUtil.sort(this.tableNames.toArray(), new NameComparator());
            }

            this.registerTables(sortedTableNames);
         }
      } else {
         throw ExceptionWrapper.create("The value ''{0}'' is not valid for the QueryMode connection property. Valid values are: None, Global, Local, All.", queryMode);
      }
   }

   /**
    * Writes one row per name, taking the details from the map that fetchPage filled.
    */
   private void registerTables(Object[] sortedTableNames) throws ConversionException {

      for (Object tableName : sortedTableNames) {
         QueryTableSource.QueryTableInfo info = this.tables.get(tableName);
         this.context.setOutput("TableName", info.tableName);
         this.context.setOutput("TableType", "VIEW");
         this.context.setOutput("other:saptablename", info.sapTableName);
         this.context.setOutput("other:usergroup", info.userGroup);
         this.context.setOutput("other:workspace", info.workspace);
         this.context.setOutput("other:saptabletype", "SAPQuery");
         this.context.setOutput("BaseCatalogName", this.catalog);
         this.context.setOutput("BaseSchemaName", this.schema);
         this.context.setOutput("IsInsertable", "false");
         this.context.setOutput("IsUpdateable", "false");
         this.context.setOutput("IsDeletable", "false");
         // IsStandardTable comes from the catalog name, not from the possibly suffixed exposed
         // name.
         this.context.setOutput("IsStandardTable", this.isStandardName(info.sapTableName) ? "true" : "false");
         this.context.commitRow();
      }

   }

   @Override
   public void fetchPage(RfcIterator iter) throws ConversionException {
      // Column 0 holds the user group and column 1 holds the name, and both are trimmed.
      Vector tableData = iter.getRow();
      String userGroup = ((String) tableData.get(0)).trim();
      String sapTableName = ((String) tableData.get(1)).trim();
      String tableName = sapTableName;
      // A name already present is exposed as name + "_LOCAL". For example, ORDERS read from the
      // global catalog and then again from the local one gives ORDERS and ORDERS_LOCAL.
      if (this.tables.containsKey(sapTableName)) {
         tableName = sapTableName + "_LOCAL";
      }

      QueryTableSource.QueryTableInfo info = new QueryTableSource.QueryTableInfo(userGroup, sapTableName, tableName, this.workspace);
      // workspace records which catalog read was running when the row came in.
      this.tables.put(tableName, info);
      this.tableNames.add(tableName);
   }

   class QueryTableInfo {
      public String userGroup = "";
      public String sapTableName = "";
      public String workspace = "";
      public String tableName = "";

      public QueryTableInfo(String userGroup2, String sapTableName2, String tableName2, String workspace2) {
         this.userGroup = userGroup2;
         this.sapTableName = sapTableName2;
         this.workspace = workspace2;
         this.tableName = tableName2;
      }
   }
}
