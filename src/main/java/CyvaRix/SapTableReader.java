package CyvaRix;

public class SapTableReader extends TableReadBase implements SapOperation {
   @Override
   public String getDescription() {
      return "";
   }

   @Override
   public void execute(FunctionArguments args) throws ConversionException {
      this.configure(args);
      Object resultSet = null;

      try {
		String tableName = args.get("tablename");
  		TableInfo table = MetadataCache.getTable(this.connection, null, null, tableName);
        
        if(StringUtil.isEmpty(table.getProperty("other:saptabletype")) || "SAPTable".equals(table.getProperty("other:saptabletype")))
        	new TableFieldReader().readFieldInfo(args);
        else
            new SapQueryMetadata().createSchema(args);

      } catch (Exception e) {
         throw ExceptionWrapper.wrap(e);
      }
   }
}
