/*
 * Builds a schema script file for a named remote query. execute validates its arguments, then runs
 * two commands in order, and their rows come back through fetchPage. currentFunction is set before
 * each run so that fetchPage knows whether a row holds a variant name or a field description. The
 * collected variants and fields live on the instance and are never reset. They then drive the
 * generated XML: one attr per output field, one input per other field, and Workspace and Variant
 * inputs plus an inner GET script. SchemaWriter writes the result before the outputs are set.
 */
package CyvaRix;

import java.util.Vector;

public class QuerySchemaCreator extends TableReadBase implements ReaderHandler, Operation {

	/**
	 * FieldInfo entries appended by fetchPage during the second command, in row order, which is
	 * also the column order in the file.
	 */
	private Vector fields = new Vector();
	/**
	 * Comma-joined variant names from the first command's rows, empty when that command returned
	 * none.
	 */
	private String variants = "";
	/**
	 * Selector read by fetchPage to route each row; it must be set before the matching
	 * args.execute call.
	 */
	private String currentFunction = "";

	@Override
	public String getLangMap() {
		return "";
	}

	@Override
	public void execute(FunctionArguments args) throws ConversionException {
		configure(args);
		connection.setActivity("createschema", "CreateQuerySchema");

		String query = args.getValue("query");
		String tableName = args.getValue("tablename");
		// With no tablename, the query text itself names the schema.
		if (StringUtil.isBlank(tableName)) {
			tableName = query;
		}
		String usergroup = args.getValue("usergroup");

		// Validate parameters
		if (query.indexOf("*") > -1) {
			throw ExceptionWrapper.create(ErrorCategory.METADATA, 
				"The query cannot contain a '*' when creating a schema for the query.");
		}
		// The folder is used here only to build the path reported in the outputs.
		String filePath = connection.get("Location");
		if (StringUtil.isBlank(filePath)) {
			throw ExceptionWrapper.create(ErrorCategory.METADATA, "The Location connection property must be specified. The Location is the folder where schema files are created.");
		}

		currentFunction = "sapListQueries";

		// Variants must be gathered first, because the later Variant checks and the Variant input
		// read them.
		args.execute(new ListQueriesCommand(), this.params, this);

		currentFunction = "sapGetQueryInfo";

		args.execute(new QueryFieldsCommand(), this.params, this);

		//Finalize schema
		String description = args.getValue("QueryDescription");
		if (description == null || description.equals("")) {
			description = "The SAP query " + query + ".";
		}
		String schemaName = StringUtil.normalizeName(tableName);
		// Drops a single leading underscore only, e.g. "_Sales" becomes "Sales" while "__X"
		// becomes "_X".
		if (schemaName.startsWith("_")){
			schemaName = schemaName.substring(1);
		}
		String schemaFile = schemaName + ".rsd";
		// Adds a separator only when Location lacks a trailing one, e.g. "/tmp" gives
		// "/tmp/Q.rsd".
		String iFilePath = filePath + (filePath.endsWith(java.io.File.separator) ? "" : java.io.File.separator) + schemaFile;
		
		boolean standard = isStandardName(schemaName);

		StringBuilder sb = new StringBuilder();
		sb.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\n\n");

		sb.append("  <api:info title=\"" + schemaName + "\"");

		sb.append("  other:version=\"" + "20" + "\"");

		sb.append(" other:saptabletype=\"SAPQuery\"");

		//Type for Standard Tables 
		sb.append(" other:isStandardTable=\"" + standard + "\"");

		sb.append(" description=\"" + StringUtil.escape(description) + ".\">\n\n");
		sb.append("    <!--You may add to or remove from the columns below.-->\n");

		// Becomes true after the first non-output field, so the blank separator line is written
		// once, before the first input.
		boolean isFirstInput = false;


		for (int i = 0; i < fields.size(); i++) {


			FieldInfo fi = (FieldInfo) fields.elementAt(i);

			String otherProperty = "";

			String indexKeyItem = "";

			int[] resolved = DataTypes.getPrecisionInfo(connection,
					DataTypes.fromName(fi.getType()), null, null, null, false);
			// A positive reported length wins; otherwise the type's default length from
			// getPrecisionInfo is used.
			int length = fi.length > 0 ? fi.length : resolved[0];
			int precision = resolved[1];
			int scale = resolved[2];

			if (!StringUtil.isBlank(fi.inputIndex)) {
				otherProperty = " other='" + StringUtil.escape(fi.inputIndex) + "'";
			}
			// Only fieldClass "output" becomes a readonly attr column; any other value, including
			// "", becomes an input.
			if (fi.fieldClass.equals("output")){
				// For output numbers, the reported length becomes the precision and the decimals
				// become the scale, with two added to the display length, e.g. length 10 and
				// decimals 2 give precision 10, scale 2 and length 12.
				if (fi.getType().equals("double") || fi.getType().equals("decimal")) {
					scale = fi.decimals;
					precision = fi.length;
					length = fi.length + 2;
				}

				String typeAttrs = AttributeFormat.precisionAttributes(DataTypes.fromName(fi.getType()), length, precision, scale);
				// A blank description falls back to the field name.
				sb.append("    <attr name='" + StringUtil.escape(fi.name) + "' xs:type='" + fi.getType() + "'" + typeAttrs + otherProperty + " description='" + StringUtil.escape(fi.description.equals("") ? fi.name : fi.description) + "' "+"IsStandardColumn"+"='" + standard + "' readonly='true'/>\n");
			}else{
				if (!isFirstInput){
					sb.append("\n");
					isFirstInput = true;
				}
				String typeAttrs = AttributeFormat.precisionAttributes(DataTypes.fromName(fi.getType()), length, precision, scale);
				sb.append("    <input name='" + StringUtil.escape(fi.name) + "' xs:type='" + fi.getType() + "'" +typeAttrs+ otherProperty + " description='" + StringUtil.escape(fi.description.equals("") ? fi.name : fi.description) + "' readonly='true'/>\n");
			}
		}


		String variantName = "";

		if (!StringUtil.isBlank(args.getValue("variant"))) {
			variantName = StringUtil.normalize(args.getValue("variant"));
		}


		// If the Variant property was specified on the query, make sure that is specified in the available variants.
		if (!StringUtil.isBlank(variantName) && StringUtil.isBlank(variants)) {
			throw ExceptionWrapper.create(ErrorCategory.METADATA, "A variant cannot not be specified for this query. There are no variants available for the query.");
		} else if (!StringUtil.isBlank(variantName) && !variants.contains(variantName)) {
			throw ExceptionWrapper.create(ErrorCategory.METADATA, "The specified variant is not available for this query. The available variants are the following: {0}.", StringUtil.formatList(variants));
		}

		// Workspace defaults to Global when the argument is empty.
		sb.append("    <input name='Workspace' xs:type='string' description='The workspace to use when executing the query.' values='Global,Local' default='" + StringUtil.escape(StringUtil.defaultIfEmpty(args.getValue("Workspace"), "Global")) + "'/>\n");

		// Variant lists every collected variant and carries a default only when one was requested.
		sb.append("    <input name='Variant' xs:type='string' description='The variant for the query.' values='" + variants + "'" + (!StringUtil.isBlank(variantName) ? " default='" + StringUtil.normalize(args.getValue("variant")) + "'" : "") + "/>\n");

		sb.append("  </api:info>\n\n");

		// String.valueOf writes the text "null" when no usergroup argument was given.
		sb.append("  <api:set attr=\"usergroup\" value=\"" + StringUtil.escape(String.valueOf(usergroup)) + "\"/>");
		sb.append("  \n\n");

		sb.append("<api:script method='GET'>\n");
		sb.append("  <api:set attr=\"queryname\" value=\"" + StringUtil.escape(query) + "\"/>\n");
		sb.append("  <api:call op='sapadoExecuteQuery' out='outi'>\n");
		sb.append("    <api:push item='outi'/>\n");
		sb.append("  </api:call>\n");
		sb.append("\n</api:script>\n\n\n");

		sb.append("</api:script>");

		connection.setActivity("diskio", "CreateQuerySchema");
		SchemaWriter.write(args, sb.toString(), schemaFile, SchemaWriter.CREATE, false);

		args.setOutput("result", "success");
		args.setOutput("schemafile", iFilePath);

		args.addParameter("Schema: " + tableName + ".rsd", "The schema " + iFilePath + " was created.");
	}

	@Override
	public void fetchPage(RfcIterator row) throws ConversionException
	{

		// Rows from the first command each add one variant; every other row becomes a field.
		if (currentFunction.equals("sapListQueries")){

			// Joins with commas, e.g. rows "A" then "B" leave "A,B".
			if (variants.length() > 0) {
				variants += "," + StringUtil.normalize(row.getValue("Variant"));
			} else {
				variants = StringUtil.normalize(row.getValue("Variant"));	
			}
		}else {
			FieldInfo field = new FieldInfo();

			field.description = row.getValue("FieldDescription");
			field.fieldClass = row.getValue("FieldClass");
			field.inputIndex = row.getValue("FieldInputIndex");

			// The API name, when present, is preferred over the raw field name.
			if (!StringUtil.isBlank(row.getValue("FieldApiName"))) {
				field.name = StringUtil.normalizeName(row.getValue("FieldApiName"));
			} else {
				field.name = StringUtil.normalizeName(row.getValue("FieldName"));
			}

			field.setType(row.getValue("FieldType"));

			// Blank decimals or length leave the value at 0, and a length of 0 makes execute fall
			// back to the resolved default.
			if (!StringUtil.isBlank(row.getValue("FieldDecimals"))) {
				field.decimals = StringUtil.parseInt(row.getValue("FieldDecimals"));
			}
			if (!StringUtil.isBlank(row.getValue("FieldLength"))) {
				field.length = StringUtil.parseInt(row.getValue("FieldLength"));
			}

			fields.add(field);
		}
	}

	/**
	 * Field metadata from one row, with the type already mapped to a schema type name.
	 */
	class FieldInfo {
		private String type = "";
		public String description = "";
		public String name = "";
		public String fieldClass = "";
		public String inputIndex = "";
		public int length = 0;
		public int decimals = 0;

		public FieldInfo() {
		}
		public String getType() throws ConversionException
		{
			return this.type;
		}
		public void setType(String type) throws ConversionException
		{
			this.type = this.normalizeType(type);
		}
		/**
		 * Case-insensitive mapping, e.g. "PackedDecimal" or "FLOAT" becomes double and any
		 * unlisted name becomes string; a null type throws at toLowerCase.
		 */
		private String normalizeType(String type) throws ConversionException
		{
			String output = "";
			String typeLc = type.toLowerCase();

			if (typeLc.equals("date")) {
				output = "date";
			} else if (typeLc.equals("time")) {
				output = "time";
			} else if (typeLc.equals("integer")) {
				output = "integer";
			} else if (typeLc.equals("packeddecimal") || typeLc.equals("float")) {
				output = "double";
			} else {
				output = "string";
			}
			return output;
		}
	}
}
