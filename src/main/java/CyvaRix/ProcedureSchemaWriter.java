package CyvaRix;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes a schema file for a function: .rsd for a View, otherwise .rsb. Its content is built from
 * the rows that fetchPage collects while the queries run.
 */
public class ProcedureSchemaWriter extends TableReadBase implements
		ReaderHandler, Operation {
	
	// View
	private ArrayList<ParameterInfo> viewParams = new ArrayList<ParameterInfo>();
	private ArrayList<ParameterInfo> viewResultColumns = new ArrayList<ParameterInfo>();
	
	// Stored procedure
	private ArrayList<ParameterInfo> procParams = new ArrayList<ParameterInfo>();
	private String[] returnTableNames;
	/**
	 * Cleared by parseWithPattern when ReturnTables names specific tables.
	 */
	private boolean returnAllTables = true; // Whether this procedure returns all tables.
	
	private String schemaType = "StoredProcedure"; // or "View".
	
	/**
	 * Tells fetchPage which query's rows are arriving. It must be set before each context.execute
	 * call.
	 */
	private String currentSection = "";
	private String functionText = "";

	@Override
	public String getLangMap() {
		return "";
	}

	@Override
	public void execute(FunctionArguments callback) throws ConversionException {
		String functionName = callback.getValue("function"); // before configure, whose feature check sets Function
		configure(callback);
		
		connection.setActivity("createschema", "CreateFunctionSchema");
		
        // Get the location in the connection props.
        String schemaFolder = connection.get("Location");
        
        // Both required inputs are checked before any query runs.
        if (StringUtil.isEmpty(schemaFolder))
        	throw ExceptionWrapper.create(ErrorCategory.METADATA, "The Location connection property must be specified. The Location is the folder where schema files are created.");

        if (StringUtil.isEmpty(functionName))
            throw ErrorFactory.create(new ErrorMessage(ErrorCategory.METADATA, "The necessary parameter \"Function\" is not specified."));
        
		// Set before loadFunctionDescription so the TFTIT rows land in functionText.
		currentSection = "FunctionDesc";
		String functionDesc = callback.getValue("FunctionDescription");
		if (StringUtil.isEmpty(functionDesc))
			functionDesc = loadFunctionDescription(functionName);
		
		// fetchPage reads schemaType while the procedure query runs, so SchemaType has to be
		// resolved before parseWithPattern is called.
		currentSection = "FunctionParameters";
		schemaType = StringUtil.defaultIfEmpty(callback.getValue("SchemaType"), schemaType);
		
		String returnTables = callback.getValue("ReturnTables");
		
		// Fills procParams or the view lists as a side effect. These lists must be complete before
		// the XML is built below.
		parseWithPattern(functionName, callback.getValue("ReturnTables"));
		
		// Get the file name.
		if (!schemaFolder.endsWith(File.separator))
			schemaFolder += File.separator;
		String schemaTypeName = functionName;
		String filePath = schemaFolder + schemaTypeName;
		if (StringUtil.isEqual("View", schemaType))
			filePath += ".rsd";
		else
			filePath += ".rsb";
		
		// Create an document
		String schemaContent = "";
		if (StringUtil.isEqual("View", schemaType))
			schemaContent = buildViewXml(functionName, functionDesc, viewParams, viewResultColumns,  returnTables);
		else
			schemaContent = buildProcedureXml(functionName, functionDesc, procParams);
        
        connection.setActivity("diskio", "CreateFunctionSchema");
        SchemaWriter.write(callback, schemaContent, filePath, SchemaWriter.CREATE, false);
        
        callback.setOutput("result", "success");
        callback.setOutput("schemafile", filePath);
        callback.setOutput("Columns", "");
        callback.addParameter("Schema: "+functionName, "The schema file " + filePath + " was created.");
	}

	@Override
	public void fetchPage(RfcIterator data) throws ConversionException {
        // Rows are routed by currentSection. Under any other section they are ignored.
        if (StringUtil.isEqual(currentSection, "FunctionDesc"))
        	functionText = data.getValue("STEXT"); // Function description
        else if (StringUtil.isEqual(currentSection, "FunctionParameters"))
        {
        	String direct = data.getValue("Direction");
        	if (StringUtil.isEqual(this.schemaType, "StoredProcedure"))
        	{
        		// With all tables returned, every procedure row is kept whatever its direction.
        		if (returnAllTables)
        			procParams.add(new ParameterInfo(data));
        		else
        		{
        			if (StringUtil.isEqual(direct, "RESULT_COLUMN")) // Just the return column
        			{
        				String tableName = data.getValue("other:tablename");
        				// A result column with no table name is always kept. Otherwise its table
        				// must appear in ReturnTables.
        				if (StringUtil.isEmpty(tableName) || StringUtil.contains(this.returnTableNames, tableName))
        					procParams.add(new ParameterInfo(data));
        			}
        			else if (StringUtil.isEqual(direct, "OUT") || StringUtil.isEqual(direct, "INOUT")) // export params
        			{
        				// OUT/INOUT rows are kept only when they are of Table type and named in
        				// ReturnTables, so scalar outputs drop out once ReturnTables is set.
        				String parameterType = data.getValue("NativeType");
        				String name = data.getValue("ParameterName");
        				if (StringUtil.isEqual(parameterType, "Table") && StringUtil.contains(this.returnTableNames, name))
            				procParams.add(new ParameterInfo(data));
        			}
        			else
        			{
        				// The input parameters.
        				procParams.add(new ParameterInfo(data));
        			}
        		}
        	}
        	else
        	{
        		// Views keep only IN and RESULT_COLUMN rows. Output parameters never appear in a
        		// view.
        		if (returnAllTables)
            	{
            		if (StringUtil.isEqual(direct, "IN"))
            			viewParams.add(new ParameterInfo(data));
            		else if (StringUtil.isEqual(direct, "RESULT_COLUMN"))
            			viewResultColumns.add(new ParameterInfo(data));
            	}
            	else
            	{
            		if (StringUtil.isEqual(direct, "IN"))
            			viewParams.add(new ParameterInfo(data));
            		else if (StringUtil.isEqual(direct, "RESULT_COLUMN"))
            		{
            			String tableName = data.getValue("other:tablename");
        				if (StringUtil.isEmpty(tableName) || StringUtil.contains(this.returnTableNames, tableName))
        					viewResultColumns.add(new ParameterInfo(data));
            		}
            	}
        	}
        }
	}

	private String loadFunctionDescription(String functionName) throws ConversionException{
		StringBuilder query = new StringBuilder();
		// Single quotes are doubled for the filter, so O'X becomes 'O''X'.
		query.append("FUNCNAME = '").append(functionName.replace("'", "''")).append("'");
		query.append(" AND SPRAS = '").append(getLanguageCode()).append("'");
		
		// These entries stay set in the shared params when the procedure query runs later.
		params.set("Query", query.toString());
		params.set("Table", "TFTIT");
		params.set("Cols", "FUNCNAME, STEXT");
		
		context.execute(newReader(), params, this);
		
		// functionText is filled by fetchPage. If no row arrives it keeps its previous value,
		// which starts as "".
		return functionText;
	}
	
	private void parseWithPattern(String functionName, String returnTables) throws ConversionException
	{
		// An empty value or "*" means all tables. "T1,T2" limits results to T1 and T2.
		if (!StringUtil.isEmpty(returnTables) && !StringUtil.isEqual(returnTables, "*"))
		{
			// just some table need returned.
			this.returnTableNames = StringUtil.split(returnTables, ",");
			this.returnAllTables = false;
		}
		
		params.set("procedurename", functionName);
		context.execute(new SapFunctionProcedure(), params, this);
	}
	
	// Escapes text placed inside a quoted XML attribute.
	private static String escapeXml(String text)
	{
		if (text == null)
			return null;
		// & is replaced first so the entities added by the later replacements are not escaped
		// again. Null input returns null.
		return text.replace("&", "&amp;").replace("'", "&apos;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}
	
	private String buildProcedureXml(String functionName, String functionDesc, ArrayList<ParameterInfo> parameters) throws ConversionException
	{
		StringBuilder document = new StringBuilder();
        // Create a document.
        document.append("<api:script xmlns:api='http://apiscript.com/ns?v1'>\r\n");
        document.append("  <api:info title='").append(functionName).append("' description='").append(escapeXml(functionDesc)).append("'>\r\n");

        for (ParameterInfo p : parameters)
        {
        	// Every kept procedure row becomes an output element, with its direction carried in
        	// other:paramType.
        	document.append("    <output name='").append(p.name).append("'").append(" type='").append(p.type).append("'")
	        	.append(" description='").append(escapeXml(p.description)).append("'").append(" columnsize='").append(p.columnSize).append("'")
	        	// No precision and scale.
	        	.append(" required='").append(p.required).append("'").append(" other:paramType='").append(p.paramType).append("'")
	        	.append(" other:tablename='").append(p.tableName).append("'").append(" other:ParameterType='").append(p.parameterType).append("'")
	        	.append(" other:NativeType='").append(p.nativeType).append("'").append(" other:StructInfo='").append(p.structInfo).append("'")
	        	.append(" />\r\n");
        }
        
        document.append("  </api:info>\r\n");
        document.append("  <api:set attr='function' value='").append(functionName).append("'/>\r\n");
        document.append("  <api:call op='sapadoExecuteFunction'>\r\n");
        document.append("    <api:push/>\r\n");
        document.append("  </api:call>\r\n");
        document.append("</api:script>\r\n");
        
        return document.toString();
	}
	
	private String buildViewXml(String functionName, String functionDesc, ArrayList<ParameterInfo> viewParams, ArrayList<ParameterInfo> viewResultColumns, String returnTables) throws ConversionException
	{
		StringBuilder document = new StringBuilder();
		// Create a document.
        document.append("<api:script xmlns:api='http://apiscript.com/ns?v1'>\r\n");
        // other:isStandardTable carries the isStandardName result for the function name.
        document.append("  <api:info title='").append(functionName).append("' description='").append(escapeXml(functionDesc)).append("' other:version='20'").append(" other:isStandardTable='").append(isStandardName(functionName)).append("'>\r\n");
        
        // IN rows become input elements, and result columns follow as attr elements.
        for (ParameterInfo p : viewParams)
        {
        	document.append("    <input name='").append(p.name).append("'").append(" type='").append(p.type).append("'")
	        	.append(" description='").append(escapeXml(p.description)).append("'").append(" columnsize='").append(p.columnSize).append("'")
	        	.append(" precision='").append(p.columnSize).append("'").append(" scale='").append(p.scale).append("'") // Precision repeats the column size.
	        	.append(" required='").append(p.required).append("'")
	        	.append(" other:tablename='").append(p.tableName).append("'")
	        	.append(" other:NativeType='").append(p.nativeType).append("'").append(" other:StructInfo='").append(p.structInfo).append("'")
	        	.append(" />\r\n");
        }
        
        for (ParameterInfo p : viewResultColumns)
        {
        	document.append("    <attr name='").append(p.name).append("'").append(" type='").append(p.type).append("'")
	        	.append(" description='").append(escapeXml(p.description)).append("'").append(" columnsize='").append(p.columnSize).append("'")
	        	.append(" precision='").append(p.columnSize).append("'").append(" scale='").append(p.scale).append("'")
	        	.append(" required='").append(p.required).append("'")
	        	.append(" other:tablename='").append(p.tableName).append("'").append(" other:NativeType='").append(p.nativeType).append("'")
	        	.append(" />\r\n");
        }
        
        document.append("  </api:info>\r\n");
        
        document.append("  <api:script method=\"GET\">\r\n");
        document.append("    <api:set attr='function' value='").append(functionName).append("'/>\r\n");
        document.append("    <api:set attr='returntables' value='").append(returnTables).append("'/>\r\n");
        document.append("    <api:call op='sapadoExecuteFunction'>\r\n");
        document.append("      <api:push/>\r\n");
        document.append("    </api:call>\r\n");
        document.append("  </api:script>\r\n");
        document.append("</api:script>\r\n");
        
        return document.toString();
	}

    /**
     * For storing parameter information.
     */
    class ParameterInfo
    {
    	public String name;
    	public String type;
    	public String columnSize;
    	public String scale;
    	public String description;
    	public String paramType;
    	public String tableName;
    	public String required;
    	
    	public String parameterType;
    	public String nativeType;
    	public String structInfo;
    	
    	/**
    	 * Missing values become empty strings, so the XML builders never read a null field.
    	 */
    	public ParameterInfo(RfcIterator data) throws ConversionException
    	{
    		this.name = StringUtil.defaultIfEmpty(data.getValue("ParameterName"), "");
        	this.type = StringUtil.defaultIfEmpty(data.getValue("DataTypeName"), "");
        	this.columnSize = StringUtil.defaultIfEmpty(data.getValue("ColumnSize"), "");
        	this.scale = StringUtil.defaultIfEmpty(data.getValue("NumericScale"), "");
        	this.description = StringUtil.defaultIfEmpty(data.getValue("Description"), "");
        	this.paramType = StringUtil.defaultIfEmpty(data.getValue("Direction"), "");
        	this.tableName = StringUtil.defaultIfEmpty(data.getValue("other:tablename"), "");
        	this.required = StringUtil.defaultIfEmpty(data.getValue("IsRequired"), "");
        	
        	this.parameterType = StringUtil.defaultIfEmpty(data.getValue("ParameterType"), "");
        	this.nativeType = StringUtil.defaultIfEmpty(data.getValue("NativeType"), "");
        	this.structInfo = StringUtil.defaultIfEmpty(data.getValue("StructInfo"), "");
    	}
    }
}
