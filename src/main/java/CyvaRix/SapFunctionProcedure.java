package CyvaRix;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SapFunctionProcedure extends TableReadBase implements Operation
{
	private String baseCatalogName = null;
	private String baseSchemaName = null;
	
	@Override
	public String getLangMap()
	{
		return "";
	}
	
	@Override
	public void execute(FunctionArguments tableRegistration) throws ConversionException
	{
		configure(tableRegistration);
		try
		{
			buildProcedure(tableRegistration);
		}
		catch (Exception e)
		{
			throw ExceptionWrapper.wrap(e);
		}
	}
	
	public void buildProcedure(FunctionArguments reg) throws ConversionException
	{
		baseCatalogName = connection.getCatalog();
		baseSchemaName = connection.getSchema();
	
		String procname = reg.getValue("procedurename").toUpperCase();
		params.set("Function", procname);
		params.set("usesapclient", "true");
		
		RfcMetadataHandler h = new RfcMetadataHandler();
		reg.call(h, params);
		
		Hashtable t = new Hashtable();
		StreamQuery origFunc = h.getClient();
		
		Vector origParams = origFunc.getRequestParams();
		FixedWidthTable fwt = null;
		
		Iterator iter = origParams.iterator();
		while (iter.hasNext())
		{
			FunctionField curField = (FunctionField) iter.next();
			String info = null;
			
			if (curField.getTableIndex() > -1)
			{
				t.put(curField.getTableIndex(), curField.getTableIndex());
				fwt = origFunc.getTable(curField.getTableIndex());
				info = buildTableJson(fwt, "Import");
			}
			
			addParameter(reg, procname, curField.getName(), curField.getType(), curField.getLength() + "", curField.getScale() + "", 
					typeMapper, curField.getParamText(), "IN", "", 
					baseCatalogName, baseSchemaName, "Import", info, toFlagString(curField.isOptional()));
		}
		
		writeParameterFields(reg, procname, "ReturnTables", "string", 
				"", "", "",
				"A comma separated list that specifies which tables in the Function Module should be output. If not specified, all returned tables will be output.",
				"IN", "",
				baseCatalogName, baseSchemaName, "", null, "false");
		
		Vector origOutParams = origFunc.getResponseParams();
		
		iter = origOutParams.iterator();
		while (iter.hasNext())
		{
			FunctionField curField = (FunctionField) iter.next();
			
			if (curField.getTableIndex() > -1)
			{
				t.put(curField.getTableIndex(), curField.getTableIndex());
				fwt = origFunc.getTable(curField.getTableIndex());
				addStructColumns(reg, fwt, procname, curField.getName(), "Export");
			}
			else
			{
				addParameter(reg, procname, curField.getName(), curField.getType(), curField.getLength() + "", curField.getScale() + "", 
						typeMapper, curField.getParamText(), "RESULT_COLUMN", "", 
						baseCatalogName, baseSchemaName, "Export", null, "false");
			}
		}
		
		Vector changingParams = origFunc.getChangingParams();
		iter = changingParams.iterator();
		while (iter.hasNext())
		{
			FunctionField curField = (FunctionField) iter.next();
			String info = null;
			
			if (curField.getTableIndex() > -1)
			{
				t.put(curField.getTableIndex(), curField.getTableIndex());
				fwt = origFunc.getTable(curField.getTableIndex());
				info = buildTableJson(fwt, "Changing");
				addParameter(reg, procname, curField.getName(), curField.getType(), curField.getLength() + "", curField.getScale() + "", 
						typeMapper, curField.getParamText(), "RESULT_COLUMN", "", 
						baseCatalogName, baseSchemaName, "Changing", info, "false");
				
				addStructColumns(reg, fwt, procname, curField.getName(), "Changing");
			}
			else
			{
				addParameter(reg, procname, curField.getName(), curField.getType(), curField.getLength() + "", curField.getScale() + "", 
						typeMapper, curField.getParamText(), "RESULT_COLUMN", "", 
						baseCatalogName, baseSchemaName, "Changing", null, "false");
			}
			
			addParameter(reg, procname, curField.getName(), curField.getType(), curField.getLength() + "", curField.getScale() + "", 
					typeMapper, curField.getParamText(), "INOUT", "", 
					baseCatalogName, baseSchemaName, "Changing", info, "false");
		}
		
		int count = origFunc.getTableCount();
		FixedWidthTable curField = null;
		
		// tables not already bound to an import, export or changing parameter
		for (int i=0; i<count; i++)
		{
			if (!t.containsKey(i))
			{
				origFunc.selectTable(i);
				curField = origFunc.getTable(i);
				
				String info = buildTableJson(curField, "Table");
				
				addParameter(reg, procname, curField.getRowName(), 5, "", "", 
						typeMapper, curField.getDescription(), 
						"RESULT_COLUMN", "", baseCatalogName, baseSchemaName,
						"Table", info, "false");
				
				addStructColumns(reg, curField, procname, origFunc.getTableName(), "Table");
				
				addParameter(reg, procname, curField.getRowName(), 5, "", "", 
						typeMapper, curField.getDescription(), 
						"INOUT", "", baseCatalogName, baseSchemaName,
						"Table", info, toFlagString(curField.isOptional()));
			}
		}
		
		writeParameterFields(reg, procname, "RESULT_TABLE", "string", 
				"", "", "",
				"Indicates which rows belong to which output table",
				"RESULT_COLUMN", "", 
				baseCatalogName, baseSchemaName, "", null, "false");
	}
	
	private void addStructColumns(FunctionArguments reg, FixedWidthTable curField, 
			String procname, String paramName, String paramType) throws ConversionException
	{
		int csize = curField.getColumnCount();
		
		for (int col=0; col<csize; col++)
		{
			addParameter(reg, procname, 
					RequestUtil.joinWithSeparator(new String[] { paramName, curField.getColumnName(col) }, separator), 
					curField.getColumnType(col), curField.getColumnLength(col) + "", curField.getColumnDecimals(col) + "", 
					typeMapper, 
					curField.getColumnDescription(col),
					"RESULT_COLUMN", paramName, 
					baseCatalogName, baseSchemaName, paramType, null, "false");
		}
	}

	private static void addParameter(FunctionArguments reg, String procname, String paramName, 
			int dataType, 
			String columnSize, String numericScale, 
			ToggleState tglConfig, String description, 
			String direction, String tableName, 
			String catalogName, String schemaName, 
			String parameterType, String info, String isRequired) throws ConversionException
	{
		writeParameterFields(reg, procname, paramName, 
				mapDataType(dataType, StringUtil.toInt(columnSize, 0), StringUtil.toInt(numericScale, 0), tglConfig), 
				RequestUtil.getTypeName(dataType), 
				adjustLength(dataType, columnSize), overrideValue(dataType, numericScale), 
				description, direction, tableName, catalogName, schemaName, parameterType, info, isRequired);
	}
	
	private static void writeParameterFields(FunctionArguments reg, String procname, String paramName, 
			String typeName, String nativeTypeName, String columnSize, String numericScale,
			String description, String direction, String tableName, 
			String catalogName, String schemaName, String parameterType, String info, String isRequired) 
		throws ConversionException
	{
		putIfNotEmpty(reg, "ProcedureName", procname);
		putIfNotEmpty(reg, "ParameterName", paramName);
		putIfNotEmpty(reg, "DataTypeName", typeName);
		putIfNotEmpty(reg, "ColumnSize", columnSize);
		putIfNotEmpty(reg, "NumericScale", numericScale);
		putIfNotEmpty(reg, "Description", description);
		putIfNotEmpty(reg, "Direction", direction);
		putIfNotEmpty(reg, "other:tablename", tableName);
		putIfNotEmpty(reg, "BaseCatalogName", catalogName);
		putIfNotEmpty(reg, "BaseSchemaName", schemaName);
		putIfNotEmpty(reg, "ParameterType", parameterType);
		putIfNotEmpty(reg, "StructInfo", info);
		putIfNotEmpty(reg, "NativeType", nativeTypeName);
		putIfNotEmpty(reg, "IsRequired", isRequired);
		reg.commitRow();
	}
	
	private static void putIfNotEmpty(FunctionArguments reg, String key, String value)
		throws ConversionException
	{
		if (!StringUtil.isEmpty(value))
		{
			reg.setOutput(key, value);
		}
	}

	public static String mapDataType(int sapType, int length, int decimals, ToggleState tglConfig)
	{
		String dataType = "string";
		
		if (sapType == 1)
		{
			dataType = "date";
		}
		else if (sapType == 3)
		{
			dataType = "time";
		}
		else if (sapType == 2)
		{
			int precision = (length * 2) - 1;
			
			if ((decimals <= 0) && (precision <= 18))
			{
				if (precision >= 10)
				{
					dataType = "bigint";
				}
				else
				{
					dataType = "int";
				}
			}
			else
			{
				dataType = "decimal";
			}
		}
		else if (sapType == 6)
		{
			if (tglConfig.isMapNumcToVarchar())
			{
				dataType = "string";
			}
			else
			{
				if (length > 18)
				{
					dataType = "decimal";
				}
				else if (length >= 10)
				{
					dataType = "bigint";
				}
				else
				{
					dataType = "int";
				}
			}
		}
		else if (sapType == 23 ||
				sapType == 24)
		{
			dataType = "decimal";
		}
		else if (sapType == 7)
		{
			dataType = "double";
		}
		else if (sapType == 8 ||
				sapType == 9 ||
				sapType == 10)
		{
			dataType = "int";
		}
		else if (sapType == 40)
		{
			dataType = "bigint";
		}
		else if (sapType == 51)
		{
			dataType = "timestamp";
		}
		else if (sapType == 4)
		{
			if (tglConfig.isMapRawToVarchar())
			{
				dataType = "string";
			}
			else
			{
				dataType = "binary";
			}
		}
		
		return dataType;
	}
	
	private static String adjustLength(int dataType, String stringVal) 
		throws ConversionException
	{
		int intVal = -1;
		
		switch (dataType)
		{
			case 5:
			case 17:
			case 29:
			case 30:
				stringVal = "";
				break;
			case 2:
				intVal = StringUtil.toInt(stringVal, 0);
				intVal = (intVal * 2) - 1;
				stringVal = StringUtil.intToString(intVal);		
				break;
			default:
				break;
		}
		
		return stringVal;
	}
	
	private static String overrideValue(int dataType, String code)
	{
		if (dataType == 23)
		{
			code = "-369";
		}
		else if (dataType == 24)
		{
			code = "-6111";
		}
		
		return code;
	}

	private String buildTableJson(FixedWidthTable tbl, String paramType) 
		throws ConversionException
	{		
		StringBuffer buf = new StringBuffer();
		
		if (tbl != null)
		{
			buf.append("{\"").append(tbl.getRowName()).append("\" : [");
			
			int fieldCount = tbl.getColumnCount();
			int sapType;
			String dataType;
			int ftype;
			int length;
			int decimals;
			int[] colDef;
			
			for (int i=0; i<fieldCount; i++)
			{
				sapType = tbl.getColumnType(i);
				length = tbl.getColumnLength(i);
				decimals = tbl.getColumnDecimals(i);
				dataType = mapDataType(sapType, length, decimals, typeMapper);
				ftype = DataTypes.fromName(dataType);
				colDef = ColumnSizing.computeSizes(ftype, 
						adjustLength(sapType, length + ""), overrideValue(sapType, decimals + ""));
				
				buf.append("{");
				buf.append("\"ColumnName\"").append(": ").append("\"").
					append(StringUtil.escape(tbl.getColumnName(i))).append("\"").append(",");
				buf.append("\"Direction\": 6,");
				buf.append("\"DataType\"").append(": ").append(ftype).append(",");
				buf.append("\"DataTypeName\"").append(": ").append("\"").
					append(ColumnSizing.getTypeName(ftype)).append("\"").append(",");
				buf.append("\"NumericPrecision\"").append(": ").append(colDef[1]).append(",");
				buf.append("\"Length\"").append(": ").append(colDef[0]).append(",");
				buf.append("\"NumericScale\"").append(": ").append(colDef[2]).append(",");
				buf.append("\"IsNullable\": true,");
				buf.append("\"IsRequired\": false,");
				buf.append("\"IsArray\": false,");
				buf.append("\"Description\": ").append("\"").
					append(StringUtil.escape(tbl.getColumnDescription(i))).append("\"").
					append(",");
				buf.append("\"Ordinal\": ").append(i).append(",");
				buf.append("\"Default\": null, ");
				buf.append("\"SAPParameterType\"").append(": ").append("\"").
					append(paramType).append("\"").append(",");
				buf.append("\"SAPDataType\"").append(": ").append("\"").
					append(RequestUtil.getTypeName(sapType)).append("\"").append(",");
				buf.append("\"SAPParameterStructInfo\": null");
				
				if (i == (fieldCount - 1))
				{
					buf.append("}");
				}
				else
				{
					buf.append("},");
				}
			}
			
			buf.append("]}");
		}
		
		return buf.toString();
	}
	
	private String toFlagString(boolean flag)
	{
		String flagStr = "false";
		if (flag)
		{
			flagStr = "false";
		}
		else
		{
			flagStr = "true";
		}
		
		return flagStr;
	}
}
