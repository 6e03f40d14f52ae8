/*
 * Reads schema information for the table named in "tablename". An empty or "SAPTable" table type
 * is read through `TableFieldReader`; any other type goes through `SapQueryMetadata`. Exceptions
 * inside the try block are wrapped.
 */
package CyvaRix;

public class SapTableReader extends TableReadBase implements Operation {
   @Override
   public String getLangMap() {
      return "";
   }

   @Override
   public void execute(FunctionArguments args) throws ConversionException {
      // Runs outside the try block, so its exceptions reach the caller without being wrapped.
      this.configure(args);
      Object resultSet = null;

      try {
		String tableName = args.getValue("tablename");
  		TableMetadata table = PropertiesParser.getTableInfo(this.connection, null, null, tableName);
        
        if(StringUtil.isEmpty(table.getAttribute("other:saptabletype")) || "SAPTable".equals(table.getAttribute("other:saptabletype")))
        	new TableFieldReader().readFieldInfo(args);
        else
            new SapQueryMetadata().createSchema(args);

      } catch (Exception e) {
         throw ExceptionWrapper.wrap(e);
      }
   }
}
