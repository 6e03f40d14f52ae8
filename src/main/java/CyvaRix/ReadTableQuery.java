package CyvaRix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import CyvaRix.PropertiesParser.ValueType;

/**
 * Holds the state information required to build the field list and SQL-like WHERE clause for
 * RFC_READ_TABLE or Z_CUSTOM_READ_TABLE and to collect range filters.
 */
public class ReadTableQuery {
    /** Supported formula functions. */
    public static final String[] FUNCTION_NAMES = { "UPPER", "LOWER" };

    /** The function field table. */
    private SortKeys fieldTable = null;

    /** The list of internal field names. */
    private List<String> fieldNames = new ArrayList<String>();

    /** The list of range filters. */
    private List<RangeFilter> rangeFilters = new ArrayList<RangeFilter>();

    /** The count mode. */
    private CountMode countMode = CountMode.NONE;

    /** The function name. */
    private String functionName = "RFC_READ_TABLE";

    /** The field list. */
    private String fieldList = "";

    /** The SQL-like WHERE condition. */
    private String whereClause = "";

    /** The column name used for the count. */
    private String countField = "count";

    /** Indicates whether to create range filter optimizations. */
    private boolean optimizeFilters = true;

    /** Holds the unsupported query conditions. */
    private List<Expression> unsupported = new ArrayList<Expression>();

    /** Indicates whether functions (i.e. UPPER, LOWER) are allowed. */
    private boolean formulaEnabled = true;

    /** The extra fields to add. */
    private SortKeys extraFields = null;

    /** The selected fields. */
    private SortKeys selectedFields = new SortKeys();

    /**
     * The count modes.
     */
    public enum CountMode {
        /** Indicates that no count will be done. */
        NONE,

        /** Indicates that only the count will be returned and no other fields. */
        COUNTONLY,

        /** Indicates that the count will be returned in addition to the specified fields. */
        INLINE
    }

    /**
     * Builds the Field List and SQL-Like WHERE clause needed for RFC_READ_TABLE or
     * Z_CUSTOM_READ_TABLE given the query and function information. The getFieldNames method will
     * return the list of internal name for each field in the function name along with their order.
     * 
     * @param query The query.
     * @param checkRowLimit Indicates whether to throw any exception regarding the 512 row length.
     * @param functionInstalled Indicates whether the Z_CUSTOM_READ_TABLE function is installed in
     *        SAP.
     * @throws ConversionException An error occurred generating the query.
     */
    public void buildQuery(SelectStatement query, boolean checkRowLimit, boolean functionInstalled)
            throws ConversionException {
        // The WHERE clause is built first and records unsupported conditions. fieldNames and
        // unsupported are only ever added to, so a second call appends to the results of the
        // first.
        whereClause = buildWhereClause(query);
        // functionInstalled arrives here as checkForCount. A count with RFC_READ_TABLE throws
        // unless it is set, before any field list is built.
        countMode = detectCountMode(query, functionInstalled);
        fieldList = buildFieldList(query, checkRowLimit);
    }

    /**
     * Examines the WHERE clause to generate range filters.
     * 
     * @param query The query.
     * @param allowOptimizedRanges Indicates whether optimized range filters can be created or not.
     * @throws ConversionException An error occurred generating the query.
     */
    public void buildRangeFilters(SelectStatement query, boolean allowOptimizedRanges)
            throws ConversionException {
        collectRangeFilters(query, allowOptimizedRanges);
    }

    /**
     * Getter for the count mode.
     * 
     * @return The count mode.
     */
    public String getCountModeName() {
        if (countMode == CountMode.INLINE) {
            return "InlineCount";
        } else if (countMode == CountMode.COUNTONLY) {
            return "CountOnly";
        }
        return "None";
    }

    /**
     * Getter for the list of internal field names.
     * 
     * @return The list of internal field names.
     */
    public List<String> getFieldNames() {
        return fieldNames;
    }

    /**
     * Getter for the field list.
     * 
     * @return The field list.
     */
    public String getFieldList() {
        return fieldList;
    }

    /**
     * Getter for the WHERE clause.
     * 
     * @return The SQL-like WHERE clause.
     */
    public String getWhereClause() {
        return whereClause;
    }

    /**
     * Getter for the list of unsupported conditions.
     * 
     * @return The list of conditions.
     */
    public List<Expression> getUnsupported() {
        return unsupported;
    }

    /**
     * Getter for the list of range filters.
     * 
     * @return The list of range filters.
     */
    public List<RangeFilter> getRangeFilters() {
        return rangeFilters;
    }

    /**
     * Getter for the outputfields.
     * 
     * @return The output fields.
     */
    public SortKeys getSelectedFields() {
        return selectedFields;
    }

    /**
     * Setter for the function name.
     * 
     * @param functionName The function name.
     */
    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    /**
     * Setter for the field table.
     * 
     * @param fields The field table.
     */
    public void setFieldTable(SortKeys fields) {
        fieldTable = fields;
    }

    /**
     * Setter for the optimize filters flag.
     * 
     * @param allowOptimizedFilters Indicates whether to optimize the filters.
     */
    public void setOptimizeFilters(boolean allowOptimizedFilters) {
        this.optimizeFilters = allowOptimizedFilters;
    }

    /**
     * Setter for the formula enabled flag.
     * 
     * @param allowFormulas Inidcates whether to allow formulas.
     */
    public void setFormulaEnabled(boolean allowFormulas) {
        this.formulaEnabled = allowFormulas;
    }

    /**
     * Setter for the extra output fields to return for the preview.
     * 
     * @param extraFields The list of extra fields.
     */
    public void setExtraFields(SortKeys extraFields) {
        this.extraFields = extraFields;
    }

    // ********************************************************************************************
    // Implementation
    // ********************************************************************************************
    /**
     * Identify and configure the count mode based on the model.
     * 
     * @param model The model.
     * @param checkForCount Inidcates whether to check if the custom function exists.
     * @return The count mode.
     * @throws ConversionException An error occurred detecting the count mode.
     */
    private CountMode detectCountMode(SelectStatement model, boolean checkForCount)
            throws ConversionException {
        // This local shadows the field. buildQuery stores the returned mode.
        CountMode countMode = CountMode.NONE;

        for (Expression expression : model.getColumns()) {
            // Only the first count call is used because of the break below. Its alias becomes the
            // name of the count column.
            if (expression instanceof FunctionCall && StringUtil.equalsIgnoreCase(expression.getName(), "count")) {
                // Check for the ability to support the count if using RFC_READ_TABLE
                if (StringUtil.isEqual("RFC_READ_TABLE", functionName) && !checkForCount) {
                    throw ExceptionWrapper
                            .create("Count is not supported when the Read Table Function is set to RFC_READ_TABLE. Try installing the Z_CUSTOM_READ_TABLE. See the included help for instructions.");
                }

                // Configure the count field
                countField = expression.getAlias();
                // COUNTONLY when the count is the sole column, INLINE when other columns come with
                // it.
                if (model.getColumns().size() == 1) {
                    countMode = CountMode.COUNTONLY;
                } else {
                    countMode = CountMode.INLINE;
                }
                break;
            }
        }

        return countMode;
    }

    /**
     * Creates the field list given the fields specified in the query. In addition, collects the
     * internal field names.
     * 
     * @param model The query.
     * @param checkRowSizeLimit Indicates whether to examine the 512 row size.
     * @return The field list in the internal field names.
     * @throws ConversionException Error generating the field list.
     */
    private String buildFieldList(SelectStatement model, boolean checkRowSizeLimit)
            throws ConversionException {
        // Select those fields that are referenced in the query first
        StringBuilder fieldListBuilder = new StringBuilder();
        int fieldLength = 0;
        boolean found = false;

        for (Expression expression : model.getColumns()) {
            // A star empties the builder, so fields appended for earlier columns leave the list
            // while their names stay in fieldNames. Later columns are not visited, and extra
            // fields are skipped because found is set.
            if (expression instanceof ColumnReference && ((ColumnReference) expression).isStar()) {
                // Select every field of the field table
                fieldListBuilder.setLength(0);
                for (int ii = 0; ii < fieldTable.size(); ii++) {
                    // ReplicateDateTimeColumn is never sent, whether selected by a star or named
                    // as a column below.
                    if (!fieldTable.get(ii).getName().equals("ReplicateDateTimeColumn")) {
                        String fieldName = TableReadBase.getInternalName(fieldTable.get(ii));
                        appendField(fieldName, fieldListBuilder);
                        fieldNames.add(fieldName);

                        // Check for length if calling RFC_READ_TABLE
                        if (functionName.equalsIgnoreCase("RFC_READ_TABLE")) {
                            // Lengths are summed only for RFC_READ_TABLE, whose 512 byte row limit
                            // is checked below. The default 0 is used when "other:leng" gives no
                            // number.
                            fieldLength += StringUtil.toInt(
                                    fieldTable.getAttribute(ii, "other:leng"), 0);
                        }
                    }
                }
                found = true;
                break;
            } else if (isColumn(expression)) {
                // Skip the column named ReplicateDateTimeColumn
                if (NormalizationConfig.same(expression.getName(), "ReplicateDateTimeColumn")) {
                    continue;
                }

                // The returned length is 0 for a column of another table or one already listed, so
                // each field is counted once.
                fieldLength += appendColumn(model, expression, fieldNames,
                        fieldListBuilder);
            } else if (expression instanceof FunctionCall) {
                // A formula contributes the columns it references, so UPPER(MATNR) sends MATNR.
                fieldLength += appendFormulaColumns(model, (FunctionCall) expression, fieldNames,
                        fieldListBuilder);
            }
        }

        // Add any extra fields unless all fields were selected
        if (!found && extraFields != null) {
            fieldLength += appendExtraFields(extraFields, selectedFields, fieldNames,
                    fieldListBuilder);
        }

        // Check the row length if using RFC_READ_TABLE
        if (functionName.equalsIgnoreCase("RFC_READ_TABLE") && fieldLength > 512
                && checkRowSizeLimit) {
            // Exactly 512 bytes is allowed. With checkRowSizeLimit false the list is returned
            // whatever its length. Extra fields add length under any function name, but only
            // RFC_READ_TABLE is checked.
            throw ExceptionWrapper
                    .create("You have selected to return {0} bytes worth of data per row. However, SAP only allows 512 bytes to be returned. Select fewer columns to avoid this error. If you need to select more than 512 bytes of data, you can install the Z_CUSTOM_READ_TABLE function to SAP and update the connection to refer to it.",
                            fieldLength);
        }

        return fieldListBuilder.toString();
    }

    /**
     * Appends the specified column to the field list.
     * 
     * @param model The query.
     * @param column The column.
     * @param fieldNames The field list built so far.
     * @param fieldList The output field list.
     * @return The length of the field just added.
     * @throws ConversionException Error adding a column.
     */
    private int appendColumn(SelectStatement model, Expression column, List<String> fieldNames,
            StringBuilder fieldList) throws ConversionException {
        // Only add columns of the queried function or without a table name
        int fieldLength = 0;
        // Columns qualified with another table's name or alias add nothing and count 0 bytes.
        if (isOfTable(model, column)) {
            // findColumn throws when the name is not in the field table, so a misspelt column
            // fails the whole query.
            ColumnDescriptor2 field = findColumn(column.getName());
            String fieldName = TableReadBase.getInternalName(field);

            // A column named twice, or also used inside a formula, is sent and counted once.
            if (!fieldNames.contains(fieldName)) {
                appendField(fieldName, fieldList);

                if (functionName.equalsIgnoreCase("RFC_READ_TABLE")) {
                    fieldLength = StringUtil.toInt(field.getAttribute("other:leng"), 0);
                }

                fieldNames.add(fieldName);
            }
        }

        return fieldLength;
    }

    /**
     * Add the fields from a formula.
     * 
     * @param model The query.
     * @param formula The formula.
     * @param fieldNames The field list.
     * @param fieldList The output field list.
     * @return The field length.
     * @throws ConversionException An error occurred adding the fields.
     */
    private int appendFormulaColumns(SelectStatement model, FunctionCall formula, List<String> fieldNames,
            StringBuilder fieldList) throws ConversionException {
        // Calculate the amount of storage used by the referenced fields
        int fieldLength = 0;

        // Nested calls are walked recursively. Literals and other non-column arguments add
        // nothing.
        for (Expression child : formula.getArguments()) {
            if (child instanceof FunctionCall) {
                fieldLength += appendFormulaColumns(model, (FunctionCall) child, fieldNames,
                        fieldList);
            } else if (!isColumn(child)) {
                continue; // Skip column references
            } else {
                fieldLength += appendColumn(model, child, fieldNames, fieldList);
            }
        }

        return fieldLength;
    }

    /**
     * Appends the specified field name to the field list.
     * 
     * @param fieldName The field name.
     * @param fieldList The field to append the name to.
     */
    private void appendField(String fieldName, StringBuilder fieldList) {
        // Names are joined by commas without spaces, for example "MATNR,WERKS".
        if (fieldList.length() > 0) {
            fieldList.append(",");
        }

        fieldList.append(fieldName);
    }

    /**
     * Add extra fields to the RFC_READ_TABLE call.
     * 
     * @param extraFields The list of extra fields to add.
     * @param selectedFields The list of fields selected for the final output table.
     * @param fieldNames The list of fields already included in the field list.
     * @param fieldList The output field list.
     * @return The field length.
     * @throws ConversionException An error occurred adding the fields.
     */
    private int appendExtraFields(SortKeys extraFields, SortKeys selectedFields,
            List<String> fieldNames, StringBuilder fieldList) throws ConversionException {
        int fieldLength = 0;
        for (int ii = 0; ii < extraFields.size(); ii++) {
            ColumnDescriptor2 requiredField = extraFields.get(ii);
            String fieldName = TableReadBase.getInternalName(requiredField);

            // Extra fields already requested are skipped. New ones also join selectedFields, so
            // the output table includes them.
            if (!fieldNames.contains(fieldName)) {
                appendField(fieldName, fieldList);
                fieldLength += StringUtil.toInt(requiredField.getAttribute("other:leng"),
                        0);
                fieldNames.add(fieldName);
                selectedFields.add(requiredField);
            }
        }

        return fieldLength;
    }

    /**
     * Build the SQL-like WHERE clause using the same functionality from the Read Table. This will
     * also keep track of any unsupported conditions.
     * 
     * @param model The query.
     * @return The SQL-like WHERE clause.
     * @throws ConversionException Error building the WHERE clause.
     */
    private String buildWhereClause(SelectStatement model) throws ConversionException {
        StringBuilder builder = new StringBuilder();

        if (model.getWhere() != null) {
            // For SearchFunctions, FMODE = 'R' is always added. " AND " only joins it when some
            // condition survived, since the whole WHERE may be omitted.
            appendCondition(builder, model.getWhere());
            if (StringUtil.isEqual("SearchFunctions", model.getFrom().getTableName())) {
                if (builder.length() > 0) {
                    builder.append(" AND ");
                }

                builder.append("FMODE = 'R'");
            }
        } else if (StringUtil.isEqual("SearchFunctions", model.getFrom().getTableName())) {
            // Without a WHERE, the SearchFunctions read is also limited to names starting with
            // RFC. A WHERE in the query replaces that part.
            builder.append("FMODE = 'R' AND FUNCNAME LIKE 'RFC%'");
        }

        return builder.toString();
    }

    /**
     * Builds a SQL-Like WHERE clause for a given condition and looks recursively for a condition.
     * 
     * @param queryString The SQL-Like WHERE clause.
     * @param condition The condition to append.
     * @return Whether to omit the condition from the SQL-Like WHERE clause.
     * @throws ConversionException An error occurred building the WHERE clause.
     */
    private boolean appendCondition(StringBuilder queryString, Expression condition)
            throws ConversionException {
        // Returns true when the condition was left out of the text. The caller then has to handle
        // the operator it wrote for it.
        boolean omit = false;

        if (condition instanceof LogicalCondition) {
            // Query the child conditions
            LogicalCondition logical = (LogicalCondition) condition;
            StringBuilder childBuilder = new StringBuilder();
            // Each group is built in its own buffer, so an omitted group leaves no partial text in
            // queryString.
            childBuilder.append("( ");
            boolean omitLeft = appendCondition(childBuilder, logical.getLeft());
            boolean omitRight = false;
            LogicalOperator operator = logical.getOperator();

            // Build the logical conditional
            if (operator == LogicalOperator.And) {
                childBuilder.append(" AND ");
            } else if (operator == LogicalOperator.Or) {
                childBuilder.append(" OR ");
            }

            omitRight = appendCondition(childBuilder, logical.getRight());
            childBuilder.append(" )");

            // Clean up the where clause based on the conditions to omit
            if (omitLeft && omitRight) {
                omit = true;
            } else if (!omitLeft && !(omitRight && operator == LogicalOperator.Or)) {
                if (omitLeft || (omitRight && operator == LogicalOperator.And)) {
                    if (queryString.lastIndexOf("NOT ") == (queryString.length() - 4)) {
                        queryString.setLength(queryString.length() - 4);
                    } else if (childBuilder.lastIndexOf("AND NOT  )") == (childBuilder.length() - 10)) {
                        childBuilder.setLength(childBuilder.length() - 10);
                        childBuilder.append(")");
                    } else if (childBuilder.lastIndexOf("OR NOT  )") == (childBuilder.length() - 9)) {
                        childBuilder.setLength(childBuilder.length() - 9);
                        childBuilder.append(")");
                    } else if (childBuilder.lastIndexOf("AND  )") == (childBuilder.length() - 6)) {
                        childBuilder.setLength(childBuilder.length() - 6);
                        childBuilder.append(")");
                    }
                }
            } else {
                omit = true;
            }

            if (!omit) {
                queryString.append(childBuilder);
            }
        } else if (condition instanceof NotCondition) {
            // The start is kept so that an omitted inner condition also takes its "NOT " back out.
            int notStart = queryString.length();
            queryString.append("NOT ");
            omit = appendCondition(queryString, ((NotCondition) condition).getInner());
            if (omit) {
                queryString.setLength(notStart);
            }
        } else if (condition instanceof ComparisonExpression) {
            ComparisonExpression comparison = (ComparisonExpression) condition;
            boolean omitLeft = false;
            boolean omitRight = false;
            Operand left = new Operand();
            Operand right = new Operand();

            // Skip the condition named ReplicateDateTimeColumn
            if (isColumn(comparison.getLeft())
                    && comparison.getRight() instanceof Literal
                    && NormalizationConfig.same(comparison.getLeft().getName(), "ReplicateDateTimeColumn")) {
                // A ReplicateDateTimeColumn comparison with a literal is dropped silently, with no
                // entry in unsupported.
                return true;
            }

            // Resolve the left and right side
            if (isColumn(comparison.getLeft())) {
                // true writes the internal field name into the clause.
                left = columnOperand(comparison.getLeft(), true);
            } else if (formulaEnabled && comparison.getLeft() instanceof FunctionCall) {
                FunctionCall formula = (FunctionCall) comparison.getLeft();
                // A formula is written only when formulas are enabled and its name, checked with
                // its nested calls, is UPPER or LOWER.
                omitLeft = !isFunctionOf(formula.getName(), formula.getArguments());
                if (!omitLeft) {
                    left = formulaOperand(formula);
                }
            } else {
                omitLeft = true;
            }

            // Only a literal or a value list can stand on the right. A column or formula there
            // omits the comparison.
            if (comparison.getRight() instanceof Literal) {
                right = (Operand) PropertiesParser.resolveValue(
                        (Literal) comparison.getRight(), new Operand());
            } else if (comparison.getRight() instanceof ValueList) {
                right = (Operand) PropertiesParser.resolveValue((ValueList) comparison.getRight(),
                        new Operand());
            } else {
                omitRight = true;
            }

            // Build the specific conditional
            String expressionOperator = operatorSql(comparison.getOperator());
            // An operator with no mapping in operatorSql omits the comparison, and the comparison
            // is recorded once as a whole.
            if (StringUtil.isBlank(expressionOperator)) {
                omit = true;
            }

            if (omit) {
                unsupported.add(condition);
            } else if (!omitLeft && !omitRight) {
                // The operator and operands are both supported so build the partial query
                if (right.valueType == ValueType.LIST) {
                    // Example: IN with a and b becomes "( 'a', 'b' )". formatOperand leaves LIST
                    // values as they are.
                    StringBuilder vals = new StringBuilder();
                    for (String value : right.listValues) {
                        if (vals.length() > 0) {
                            vals.append(", ");
                        }

                        vals.append("'").append(TableReadBase.escapeQuotes(value)).append("'");
                    }
                    right.value = "( " + vals + " )";
                } else {
                    // For a formula this is the innermost column, set by appendFunction.
                    ColumnDescriptor2 field = left.getColumn();

                    // Handle empty values
                    if ((comparison.getOperator() == ComparisonOperator.IS || comparison.getOperator() == ComparisonOperator.IS_NOT)
                            && right.valueType == ValueType.NULL) {
                        // IS NULL and IS NOT NULL become = or <> against the field's
                        // "other:initialvalue", so no NULL reaches the clause for them.
                        right.setType(ValueType.STRING);
                        right.setValue(field.getAttribute("other:initialvalue"));
                        expressionOperator = (comparison.getOperator() == ComparisonOperator.IS) ? "=" : "<>";
                    } else {
                        // Convert date and time values to the SAP formats
                        if (field.getDataType() == Types.TIMESTAMP) {
                            // Literals are converted to the field's form: timestamps via
                            // toTimestamp, dates to eight digits, and times without colons.
                            right.value = toTimestamp(right.value);
                        } else if (field.getDataType() == Types.DATE) {
                            right.value = toCompactDate(right.value);
                        } else if (field.getDataType() == Types.TIME) {
                            right.value = stripColons(right.value);
                        }
                    }
                }

                // Both sides go through formatOperand. Column and formula text passes through
                // unchanged.
                left.value = formatOperand(left);
                right.value = formatOperand(right);

                // Append the values
                queryString.append(left.value).append(" ").append(expressionOperator).append(" ")
                        .append(right.value);
            } else {
                // Omitted sides are recorded as the side expressions, not as the comparison.
                omit = true;
                if (omitLeft) {
                    unsupported.add(comparison.getLeft());
                }

                if (omitRight) {
                    unsupported.add(comparison.getRight());
                }
            }
        } else {
            // Other conditions (BETWEEN, EXISTS, a bare value) are not written to the WHERE clause
            unsupported.add(condition);
            omit = true;
        }

        return omit;
    }

    /**
     * Formats the value for usage in the where clause. Pairs the values with single quotes as
     * needed.
     * 
     * @param operand The operand.
     * @return The formatted value.
     */
    private String formatOperand(Operand operand) {
        // Numbers and dates are quoted as well, so 5 is written as '5'.
        if (operand.valueType == ValueType.STRING || operand.valueType == ValueType.NUMBER
                || operand.valueType == ValueType.DATETIME) {
            return "'" + TableReadBase.escapeQuotes(operand.value) + "'";
        } else if (operand.valueType == ValueType.NULL) {
            // A comparison with an operator other than IS against a null literal writes a bare
            // NULL.
            return "NULL";
        }
        return operand.value;
    }

    /**
     * Creates the operand for table read.
     * 
     * @param column The column.
     * @param resolveFieldName Indicates whether to resolve the field name.
     * @return The filter value.
     * @throws ConversionException Error creating the operand.
     */
    private Operand columnOperand(Expression column, boolean resolveFieldName)
            throws ConversionException {
        Operand filterValue = new Operand();
        filterValue.valueType = ValueType.COLUMN;
        filterValue.setColumn(findColumn(column.getName()));

        if (resolveFieldName) {
            // The clause needs the internal field name. Range filters pass false and look up the
            // name as written.
            filterValue.value = TableReadBase.getInternalName(filterValue.getColumn());
        } else {
            filterValue.value = column.getName();
        }

        return filterValue;
    }

    /**
     * Creates the operand for writing a value to the where clause.
     * 
     * @param formula The formula.
     * @return The filter value.
     * @throws ConversionException Error generating the operand.
     */
    private Operand formulaOperand(FunctionCall formula) throws ConversionException {
        Operand filterValue = new Operand();
        filterValue.valueType = ValueType.FORMULA;
        StringBuilder builder = new StringBuilder();

        // appendFunction also sets the operand's column, which the date conversion and IS handling
        // read.
        appendFunction(formula.getName(), formula.getArguments(), builder, filterValue);
        filterValue.value = builder.toString();

        return filterValue;
    }

    /**
     * Determines whether the function and its nested formulas are supported in the where clause.
     * 
     * @param functionName The function name.
     * @param operands The values to render in the SQL-like WHERE clause.
     * @return Whether the clause is considered for the where clause.
     */
    private boolean isFunctionOf(String functionName, ColumnList<Expression> operands) {
        boolean result = false;
        boolean nestedResult = true;

        for (String function : FUNCTION_NAMES) {
            // Names match case-insensitively, so "upper" is accepted.
            if (StringUtil.equalsIgnoreCase(function, functionName)) {
                result = true;
                break;
            }
        }

        // Check for any nested formulas
        for (Expression operand : operands) {
            if (operand instanceof FunctionCall) {
                FunctionCall childFormula = (FunctionCall) operand;
                nestedResult = isFunctionOf(childFormula.getName(), childFormula.getArguments());
            }
        }

        return (result && nestedResult);
    }

    /**
     * Append a function to the output operand.
     * 
     * @param functionName The function name.
     * @param operands The list of operands to append to the where clause.
     * @param whereClause The where clause.
     * @param sink The sink.
     * @throws ConversionException Error creating the function.
     */
    private void appendFunction(String functionName, ColumnList<Expression> operands,
            StringBuilder whereClause, OperandSink sink) throws ConversionException {
        // Produces nested text such as "UPPER( LOWER( MATNR ) )". The sink ends up with the
        // innermost column.
        if (StringUtil.equalsIgnoreCase(functionName, "Lower")) {
            // LOWER( fieldname )
            if (operands != null && operands.size() == 1) {
                whereClause.append("LOWER( ");
                Expression condition = operands.get(0);

                if (isColumn(condition)) {
                    sink.setColumn(findColumn(condition.getName()));
                    whereClause.append(TableReadBase.getInternalName(sink.getColumn()));
                } else if (condition instanceof FunctionCall) {
                    FunctionCall formula = (FunctionCall) condition;
                    appendFunction(formula.getName(), formula.getArguments(), whereClause, sink);
                }

                whereClause.append(" )");
            }
        } else if (StringUtil.equalsIgnoreCase(functionName, "Upper")) {
            // UPPER( fieldname )
            whereClause.append("UPPER( ");
            Expression condition = operands.get(0);

            if (isColumn(condition)) {
                sink.setColumn(findColumn(condition.getName()));
                whereClause.append(TableReadBase.getInternalName(sink.getColumn()));
            } else if (condition instanceof FunctionCall) {
                FunctionCall formula = (FunctionCall) condition;
                appendFunction(formula.getName(), formula.getArguments(), whereClause, sink);
            }

            whereClause.append(" )");
        }
    }

    // ********************************************************************************************
    // Support functions for optimizing a range filter.
    // ********************************************************************************************
    /**
     * Examines the WHERE clause to generate range filters.
     * 
     * @param model The query.
     * @param allowOptimizedRanges Indicates whether to generate the range filters.
     * @throws ConversionException An error occurred generating the range filter.
     */
    private void collectRangeFilters(SelectStatement model, boolean allowOptimizedRanges)
            throws ConversionException {
        if (model.getWhere() != null) {
            // Only a single comparison or a NOT over one returns a filter here. AND and OR nodes
            // add their filters themselves and return null.
            RangeFilter filter = collectFilter(false, model.getWhere(), allowOptimizedRanges);
            if (filter != null) {
                rangeFilters.add(filter);
            }
        }
    }

    /**
     * Determines if a condition can be used as a range filter and returns the filter defined by the
     * condition.
     * 
     * @param reverse Indicates whether the result should be reversed.
     * @param condition The condition.
     * @param allowOptimizedRanges Indicates whether to create optimized ranges.
     * @return The resulting range filter.
     * @throws ConversionException Error append a filter value.
     */
    private RangeFilter collectFilter(boolean reverse, Expression condition,
            boolean allowOptimizedRanges) throws ConversionException {
        RangeFilter result = null;
        boolean omit = false;

        if (condition instanceof LogicalCondition) {
            LogicalCondition logical = (LogicalCondition) condition;
            RangeFilter leftFilter = collectFilter(reverse, logical.getLeft(), allowOptimizedRanges);
            RangeFilter rightFilter = collectFilter(reverse, logical.getRight(),
                    allowOptimizedRanges);

            if (logical.getOperator() == LogicalOperator.And) {
                // Check to see if the filter can be merged
                RangeFilter filter = mergeRange(leftFilter, rightFilter, reverse);

                // Nested AND and OR children return null, so merging only ever sees two direct
                // comparisons.
                if (filter != null) {
                    rangeFilters.add(filter);
                } else {
                    if (leftFilter != null) {
                        rangeFilters.add(leftFilter);
                    }

                    if (rightFilter != null) {
                        rangeFilters.add(rightFilter);
                    }
                }
            } else if (allowOptimizedRanges) {
                // Add the filters separately
                if (leftFilter != null) {
                    // Under OR the sides become filters only when optimized ranges are allowed.
                    // Otherwise neither is kept.
                    rangeFilters.add(leftFilter);
                }

                if (rightFilter != null) {
                    rangeFilters.add(rightFilter);
                }
            }
        } else if (condition instanceof NotCondition) {
            // NOT flips reverse for the subtree, so "NOT x > 5" yields LE.
            result = collectFilter(!reverse, ((NotCondition) condition).getInner(),
                    allowOptimizedRanges);
        } else if (condition instanceof ComparisonExpression) {
            ComparisonExpression comparison = (ComparisonExpression) condition;
            Operand left = new Operand();
            Operand right = new Operand();
            ColumnDescriptor2 field = null;

            // Extract the column, operator and value
            if (isColumn(comparison.getLeft())
                    && comparison.getRight() instanceof Literal) {
                // false keeps the name as written, which lookupColumn resolves against the field
                // table.
                left = columnOperand(comparison.getLeft(), false);
                right = (Operand) PropertiesParser.resolveValue(
                        (Literal) comparison.getRight(), new Operand());
                field = PropertiesParser.lookupColumn(left.value, fieldTable);
            } else if (comparison.getLeft() instanceof Literal
                    && isColumn(comparison.getRight())) {
                left = (Operand) PropertiesParser.resolveValue((Literal) comparison.getLeft(),
                        new Operand());
                right = columnOperand(comparison.getRight(), false);
                field = PropertiesParser.lookupColumn(right.value, fieldTable);
            } else {
                // Anything but a column compared with a literal, in either order, cannot become a
                // filter.
                omit = true; // Function calls are always omitted
            }

            // Determine if the field is suitable as a range filter (must have an input index)
            int index = -1;
            if (field == null) {
                omit = true;
            } else {
                // The "other" attribute wins over "other:inputindex". A field with neither keeps
                // -1.
                if (!StringUtil.isBlank(field.getAttribute("other"))) {
                    index = StringUtil.toInt(field.getAttribute("other"), index);
                } else if (!StringUtil.isBlank(field.getAttribute("other:inputindex"))) {
                    index = StringUtil.toInt(field.getAttribute("other:inputindex"),
                            index);
                }

                // Variant and Workspace fields are allowed without an input index
                if (index == -1 && !StringUtil.isEqual("Variant", field.getName())
                        && !StringUtil.isEqual("Workspace", field.getName())) {
                    // Fields without an input index cannot be range filters, except Variant and
                    // Workspace.
                    omit = true;
                }
            }

            // Convert operator to SAP filter operator
            if (omit) {
                unsupported.add(condition);
            } else {
                String expressionOperator = operatorCode(reverse, comparison.getOperator(),
                        comparison.getLeft(), comparison.getRight());

                if (field.getDataType() == Types.DATE) {
                    // Only the literal side is converted. TIME values are not changed here, unlike
                    // in the WHERE clause.
                    if (comparison.getRight() instanceof Literal) {
                        right.value = toCompactDate(right.value);
                    } else {
                        left.value = toCompactDate(left.value);
                    }
                } else if (field.getDataType() == Types.TIMESTAMP) {
                    if (comparison.getRight() instanceof Literal) {
                        right.value = toTimestamp(right.value);
                    } else {
                        left.value = toTimestamp(left.value);
                    }
                }

                if (comparison.getLeft() instanceof Literal
                        && isColumn(comparison.getRight())) {
                    // Low and high both hold the literal. Only mergeRange produces a distinct
                    // high.
                    result = new RangeFilter(TableReadBase.getInternalName(field),
                            expressionOperator, left.value, left.value, index);
                } else {
                    result = new RangeFilter(TableReadBase.getInternalName(field),
                            expressionOperator, right.value, right.value, index);
                }

                if (comparison.getOperator() == ComparisonOperator.LIKE) {
                    // LIKE wildcards become "*" for the CP or NP pattern, for example "AB%"
                    // becomes "AB*".
                    result.low = StringUtil.replace(result.low, "%", "*");
                    result.high = StringUtil.replace(result.high, "%", "*");
                }
            }
        }

        return result;
    }

    /**
     * Merges two range filters for the same field.
     * 
     * @param left The left (LHS) range filter.
     * @param right The right (RHS) range filter.
     * @param reverse Indicates whether the statement is reversed by a NOT clause above the two
     *        ranges.
     * @return The range filter or null if not an optimizable case.
     */
    private RangeFilter mergeRange(RangeFilter left, RangeFilter right, boolean reverse) {
        RangeFilter result = null;

        // Merging needs the same field and the same input index. An index of -1 never merges, so
        // Variant and Workspace filters stay separate.
        if (left != null && right != null && left.index != -1 && left.index == right.index
                && left.fieldName.equals(right.fieldName)) {
            String leftOperator = left.operator;
            String rightOperator = right.operator;
            String resultOperator = null;
            String low = null;
            String high = null;

            // Example: x >= 10 AND x <= 20 gives BT with low 10 and high 20, in either order of
            // the sides. Under NOT the result is NB. GT and LT pairs are never merged.
            if (leftOperator.equals("GE") && rightOperator.equals("LE")) {
                resultOperator = reverse ? "NB" : "BT";
                low = left.low;
                high = right.low;
            } else if (leftOperator.equals("LE") && rightOperator.equals("GE")) {
                resultOperator = reverse ? "NB" : "BT";
                low = right.low;
                high = left.low;
            }

            if (resultOperator != null) {
                // A new filter can be created
                result = new RangeFilter(left.fieldName, resultOperator, low, high, left.index);
            }
        }

        return result;
    }

    /**
     * Gets the range filter operator for the given operation.
     * 
     * @param reverse Indicates whether the statement was reversed by a NOT clause above.
     * @param operator The operator.
     * @param left The LHS condition.
     * @param right The RHS condition.
     * @return The SAP range filter operator.
     */
    private String operatorCode(boolean reverse, ComparisonOperator operator, Expression left, Expression right) {
        // An operator missing from the chain below, such as IN or IS, yields an empty code that
        // the swaps leave as it is.
        String expressionOperator = "";

        // Determine the range filter code
        if (operator == ComparisonOperator.BIGGER) {
            expressionOperator = "GT";
        } else if (operator == ComparisonOperator.BIGGER_EQUAL) {
            expressionOperator = "GE";
        } else if (operator == ComparisonOperator.EQUAL) {
            expressionOperator = "EQ";
        } else if (operator == ComparisonOperator.LIKE) {
            expressionOperator = "CP";
        } else if (operator == ComparisonOperator.NOT_EQUAL) {
            expressionOperator = "NE";
        } else if (operator == ComparisonOperator.SMALLER) {
            expressionOperator = "LT";
        } else if (operator == ComparisonOperator.SMALLER_EQUAL) {
            expressionOperator = "LE";
        }

        // With the constant on the left, the direction is swapped so the code reads from the
        // column: "5 < x" becomes GT.
        if (left instanceof Literal && isColumn(right)) {
            // Swap the comparison direction when the constant is on the left
            if (expressionOperator.equals("GT")) {
                expressionOperator = "LT";
            } else if (expressionOperator.equals("GE")) {
                expressionOperator = "LE";
            } else if (expressionOperator.equals("LT")) {
                expressionOperator = "GT";
            } else if (expressionOperator.equals("LE")) {
                expressionOperator = "GE";
            }
        }

        // Reversal comes after the swap, so "NOT 5 < x" gives LE.
        if (reverse) {
            // Use the reverse comparison if beneath a NOT clause
            if (expressionOperator.equals("GT")) {
                expressionOperator = "LE";
            } else if (expressionOperator.equals("GE")) {
                expressionOperator = "LT";
            } else if (expressionOperator.equals("LT")) {
                expressionOperator = "GE";
            } else if (expressionOperator.equals("LE")) {
                expressionOperator = "GT";
            } else if (expressionOperator.equals("EQ")) {
                expressionOperator = "NE";
            } else if (expressionOperator.equals("NE")) {
                expressionOperator = "EQ";
            } else if (expressionOperator.equals("CP")) {
                expressionOperator = "NP";
            }
        }

        return expressionOperator;
    }

    /**
     * Gets the SQL operator to use for the given operation.
     * 
     * @param operator The operator.
     * @return The SQL operator.
     */
    private String operatorSql(ComparisonOperator operator) {
        // An unmapped operator stays empty, and appendCondition then omits the comparison.
        String expressionOperator = "";

        // Determine the operator
        if (operator == ComparisonOperator.BIGGER) {
            expressionOperator = ">";
        } else if (operator == ComparisonOperator.BIGGER_EQUAL) {
            expressionOperator = ">=";
        } else if (operator == ComparisonOperator.EQUAL) {
            expressionOperator = "=";
        } else if (operator == ComparisonOperator.IN) {
            expressionOperator = "IN";
        } else if (operator == ComparisonOperator.IS) {
            expressionOperator = "IS";
        } else if (operator == ComparisonOperator.IS_NOT) {
            expressionOperator = "IS NOT";
        } else if (operator == ComparisonOperator.LIKE) {
            expressionOperator = "LIKE";
        } else if (operator == ComparisonOperator.NOT_EQUAL) {
            expressionOperator = "<>";
        } else if (operator == ComparisonOperator.SMALLER) {
            expressionOperator = "<";
        } else if (operator == ComparisonOperator.SMALLER_EQUAL) {
            expressionOperator = "<=";
        }

        return expressionOperator;
    }

    // The column of the field table with this name; a name it does not have is an error of the query.
    private ColumnDescriptor2 findColumn(String name) throws ConversionException {
        ColumnDescriptor2 column = PropertiesParser.lookupColumn(name, fieldTable);
        if (column == null) {
            throw ExceptionWrapper.create("The column {0} is not a column of the table.", name);
        }
        return column;
    }

    // A named column: bound (ResolvedColumn) or as written (ColumnReference other than *).
    private static boolean isColumn(Expression expression) {
        return expression instanceof ResolvedColumn
                || (expression instanceof ColumnReference && !((ColumnReference) expression).isStar());
    }

    // Whether a column is unqualified or qualified with the queried table's name or alias.
    private static boolean isOfTable(SelectStatement model, Expression column) {
        // Anything that is not a ResolvedColumn is cast to ColumnReference, so callers pass only
        // expressions accepted by isColumn.
        String qualifier = column instanceof ResolvedColumn ? ((ResolvedColumn) column).getTableName()
                : ((ColumnReference) column).getQualifierName();
        TableRef table = model.getFrom();
        return StringUtil.isBlank(qualifier) || StringUtil.equalsIgnoreCase(qualifier, table.getTableName())
                || StringUtil.equalsIgnoreCase(qualifier, table.getAlias());
    }

    // ********************************************************************************************
    // Data Type Conversion function
    // ********************************************************************************************
    /**
     * Strips the colons from a string.
     * 
     * @param date The value.
     * @return The value without colons.
     * @throws ConversionException Error stripping the colons.
     */
    private String stripColons(String date) throws ConversionException {
        // Example: "12:30:00" becomes "123000".
        return date.replace(":", "");
    }

    /**
     * Converts a date based on the date/time format.
     * 
     * @param value The unconverted date.
     * @return The date of the form YYYYMMDD.
     * @throws ConversionException Error converting the date.
     */
    private String toCompactDate(String value) throws ConversionException {
        ResultValue result = ResultValue.parseDate(value, false, true);
        // Eight digits, year first, with no separators.
        return result.format("yyyyMMdd");
    }

    /**
     * Converts a datetime to an SAP datetime stamp.
     * 
     * @param value The value to convert.
     * @return The converted date time.
     * @throws ConversionException Error converting the date.
     */
    private String toTimestamp(String value) throws ConversionException {
        ResultValue result = ResultValue.parse(value);
        return result.format("yyyy-MM-dd HH:mm:ss.fffffff");
    }
}
