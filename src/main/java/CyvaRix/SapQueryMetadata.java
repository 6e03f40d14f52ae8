package CyvaRix;

import java.util.Vector;

/**
 * Builds the schema of an SAP query. Two commands call back into fetchPage, first to list the
 * query variants and then to fetch the query fields. One output row is then written per field,
 * plus a Variant pseudo column.
 */
public class SapQueryMetadata extends TableReadBase implements ReaderHandler {

    /**
     * The columns.
     */
    private Vector columns = new Vector();

    /**
     * The comma separated list of query variants.
     */
    private String variantList = "";

    /**
     * The name of the current function being called.
     */
    private String functionName = "";

    /**
     * Whether simple column names are used.
     */
    private boolean useSimpleNames = false;

    private String systemId2 = null;

    private String userGroup = null;

    /**
     * Describes a single field of a query.
     */
    class ColumnDescriptor {

        /**
         * The data type of the column.
         */
        private String dataType = "";

        /**
         * The description of the column.
         */
        public String description = "";

        /**
         * The name of the column.
         */
        public String columnName = "";

        /**
         * The field class.
         */
        public String fieldClass = "";

        /**
         * The input index of the field.
         */
        public String inputIndex = "";

        /**
         * The length of the column.
         */
        public int length = 0;

        /**
         * The number of decimals to the right of the decimal point.
         */
        public int decimals = 0;

        /**
         * Is this column pseudo?
         */
        public boolean isPseudo = false;

        /**
         * Returns the normalized data type.
         */
        public String getDataType()
                throws ConversionException {
            return dataType;
        }

        /**
         * Sets the data type, normalizing the given SAP type.
         */
        public void setDataType(String dataType)
                throws ConversionException {
            this.dataType = normalizeType(dataType);
        }

        /**
         * Normalize the given type into a date, time, integer, double or
         * string data type.
         */
        private String normalizeType(String type)
                throws ConversionException {
            String result = "";

            // Matching ignores case. PackedDecimal and Float both become double, and every unknown
            // type becomes string.
            String lc = type.toLowerCase();
            if (lc.equals("date")) {
                result = "date";
            } else if (lc.equals("time")) {
                result = "time";
            } else if (lc.equals("integer")) {
                result = "integer";
            } else if (lc.equals("packeddecimal") || lc.equals("float")) {
                result = "double";
            } else {
                result = "string";
            }

            return result;
        }

    }

     /**
     * Write the columns to the function arguments.
     *
     * @param args the function arguments
     * @param column the column to write
     * @param useSimpleName true to use a simple name
     * @param isStandard true if the column is a standard column
     */
    private static void writeColumn(FunctionArguments args, ColumnDescriptor column,
            boolean useSimpleName, boolean isStandard) throws ConversionException {
        String dataType = column.getDataType();
        args.setOutput("ColumnName", useSimpleName ? StringUtil.toSimpleName(column.columnName) : column.columnName);
        args.setOutput("DataTypeName", dataType);

        // Now make sure that the length is set up correctly
        if (column.length > 0) {
            if ("decimal".equals(dataType)) {
                args.setOutput("NumericPrecision", "" + column.length);
                args.setOutput("NumericScale", "2");
            } else if ("integer".equals(dataType) || "double".equals(dataType)) {
                args.setOutput("NumericPrecision", "" + column.length);
            } else if ("time".equals(dataType)) {
                args.setOutput("NumericScale", "0");
            }

            args.setOutput("ColumnSize", "" + column.length);
        }

        // An empty description falls back to the column name.
        args.setOutput("Description", column.description.equals("") ? column.columnName : column.description);
        // Only output fields report reflectvalue false.
        if (column.fieldClass.equals("output")) {
            args.setOutput("other:reflectvalue", "false");
        } else {
            args.setOutput("other:reflectvalue", "true");
        }

        args.setOutput("other:inputindex", "" + column.inputIndex);
        args.setOutput("IsPseudoColumn", StringUtil.booleanToString(column.isPseudo));
        args.setOutput("IsReadOnly", "true");
        args.setOutput("IsStandardColumn", isStandard ? "true" : "false");

        args.commitRow();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fetchPage(RfcIterator iterator)
            throws ConversionException {
        // Both commands call fetchPage once per row, and functionName tells which command is
        // running. Variants accumulate into a comma list, e.g. "V1" then "V1,V2".
        if (functionName.equals("sapListQueries")) {
            if (variantList.length() > 0) {
                variantList += "," + iterator.getValue("Variant");
            } else {
                variantList = iterator.getValue("Variant");
            }
        } else {
            ColumnDescriptor descriptor = new ColumnDescriptor();
            descriptor.description = iterator.getValue("FieldDescription");
            descriptor.fieldClass = iterator.getValue("FieldClass");
            // Any field class other than output, in any case, is treated as pseudo.
            if (StringUtil.equalsIgnoreCase(descriptor.fieldClass, "output")) {
                descriptor.isPseudo = false;
            } else {
                descriptor.isPseudo = true;
            }
            descriptor.inputIndex = iterator.getValue("FieldInputIndex");

            // Use the API name if it defined, otherwise, use the fieldname
            if (!StringUtil.isEmpty(iterator.getValue("FieldApiName"))) {
                descriptor.columnName = StringUtil.normalizeName(iterator.getValue("FieldApiName"));
            } else {
                descriptor.columnName = StringUtil.normalizeName(iterator.getValue("FieldName"));
            }
            descriptor.setDataType(iterator.getValue("FieldType"));
            // Empty decimals or length leave 0, so writeColumn then emits no size outputs.
            if (!StringUtil.isEmpty(iterator.getValue("FieldDecimals"))) {
                descriptor.decimals = StringUtil.parseInt(iterator.getValue("FieldDecimals"));
            }
            if (!StringUtil.isEmpty(iterator.getValue("FieldLength"))) {
                descriptor.length = StringUtil.parseInt(iterator.getValue("FieldLength"));
            }
            columns.add(descriptor);
        }
    }

    /**
     * Create a schema for the table specified in the function arguments.
     *
     * @param args the function arguments
     */
    public void createSchema(FunctionArguments args)
            throws ConversionException {
        // configure must run first, because connection is read right after.
        configure(args);

        this.systemId2 = connection.getSystemId();
        this.userGroup = connection.get("UserGroup");

        useSimpleNames = connection.getBoolean("UseSimpleNames", useSimpleNames);

        TableMetadata parser
                = PropertiesParser.getTableInfo(connection, null, null, args.getValue("tablename"));

        String tableName = parser.getAttribute("other:saptablename");
        String userGroup = parser.getAttribute("other:usergroup");
        String workspace = parser.getAttribute("other:workspace");

        // A wildcard query name is rejected, because a schema needs one concrete query.
        if (tableName.indexOf("*") > -1) {
            throw ExceptionWrapper.create(ErrorCategory.METADATA,
                    "The query cannot contain a '*' when creating a schema for the query.");
        }

        // Set up all the parameters
        params.set("Query", tableName);
        params.set("UserGroup", userGroup);
        params.set("Workspace", workspace);

        // List the query variants, then fetch the query fields
        this.functionName = "sapListQueries";
        ListQueriesCommand command = new ListQueriesCommand();
        args.execute(command, params, this);

        this.functionName = "sapGetQueryInfo";
        QueryFieldsCommand querycommand = new QueryFieldsCommand();
        args.execute(querycommand, params, this);

        boolean isStandard = isStandardName(tableName);

        // Columns are written in the order fetchPage collected them.
        for (int i = 0; i < columns.size(); i++) {
            writeColumn(args, (ColumnDescriptor) columns.elementAt(i),
                    useSimpleNames, isStandard);
        }

        // Add the Variant column
        ColumnDescriptor variantCol = new ColumnDescriptor();
        variantCol.columnName = "Variant";
        variantCol.description = "The variant for the query.";
        variantCol.isPseudo = true;
        writeColumn(args, variantCol, useSimpleNames, true);
    }
}
