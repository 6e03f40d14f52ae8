package CyvaRix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class QueryTableSource extends TableReadBase implements ReaderHandler {
   private List<String> tableNames = new ArrayList();
   private String workspace = "";
   private Hashtable<String, QueryTableSource.QueryTableInfo> tables = new Hashtable();
   private String catalog = null;
   private String schema = null;

   public void loadTables(CallbackRegistration reg) throws ConnectorException {
      this.configure(reg);
      this.catalog = this.connection.getCatalog();
      this.schema = this.connection.getSchema();
      String queryMode = this.connection.getProperty("QueryMode");
      this.params.set("Cols", "NUM,QNUM");
      Object[] sortedTableNames = new String[0];
      if (StringUtil.equalsIgnoreCase(queryMode, "None") || StringUtil.equalsIgnoreCase(queryMode, "Global") || StringUtil.equalsIgnoreCase(queryMode, "Local") || StringUtil.equalsIgnoreCase(queryMode, "All")) {
         if (!StringUtil.equalsIgnoreCase(queryMode, "None")) {
            if (StringUtil.equalsIgnoreCase("Global", queryMode)) {
               this.workspace = "Global";
               this.params.set("Table", "AQGQCAT");
               ((RssbusCall) reg).readTable(this.newReader(), this.params, this);
               sortedTableNames = this.tableNames.toArray();
            } else if (StringUtil.equalsIgnoreCase("Local", queryMode)) {
               this.workspace = "Local";
               this.params.set("Table", "AQLQCAT");
               ((RssbusCall) reg).readTable(this.newReader(), this.params, this);
               sortedTableNames = this.tableNames.toArray();
            } else if (StringUtil.equalsIgnoreCase("All", queryMode)) {
               this.workspace = "Global";
               this.params.set("Table", "AQGQCAT");
               ((RssbusCall) reg).readTable(this.newReader(), this.params, this);
               this.workspace = "Local";
               this.params.set("Table", "AQLQCAT");
               ((RssbusCall) reg).readTable(this.newReader(), this.params, this);
               sortedTableNames = StringUtil.sort(this.tableNames.toArray(), new NameComparator());
            }

            this.registerTables((Object[]) sortedTableNames);
         }
      } else {
         throw RfcException.create("The value ''{0}'' is not valid for the QueryMode connection property. Valid values are: None, Global, Local, All.", queryMode);
      }
   }

   private void registerTables(Object[] sortedTableNames) throws ConnectorException {

      for (Object tableName : sortedTableNames) {
         QueryTableSource.QueryTableInfo info = this.tables.get(tableName);
         this.context.setValue("TableName", info.tableName);
         this.context.setValue("TableType", "VIEW");
         this.context.setValue("other:saptablename", info.sapTableName);
         this.context.setValue("other:usergroup", info.userGroup);
         this.context.setValue("other:workspace", info.workspace);
         this.context.setValue("other:saptabletype", "SAPQuery");
         this.context.setValue("BaseCatalogName", this.catalog);
         this.context.setValue("BaseSchemaName", this.schema);
         this.context.setValue("IsInsertable", "false");
         this.context.setValue("IsUpdateable", "false");
         this.context.setValue("IsDeletable", "false");
         this.context.setValue("IsStandardTable", this.isStandardName(info.sapTableName) ? "true" : "false");
         this.context.commitRow();
      }

   }

   @Override
   public void addTable(RfcIterator iter) throws ConnectorException {
      Vector tableData = iter.getRow();
      String userGroup = ((String) tableData.get(0)).trim();
      String sapTableName = ((String) tableData.get(1)).trim();
      String tableName = sapTableName;
      if (this.tables.containsKey(sapTableName)) {
         tableName = sapTableName + "_LOCAL";
      }

      QueryTableSource.QueryTableInfo info = new QueryTableSource.QueryTableInfo(userGroup, sapTableName, tableName, this.workspace);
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
