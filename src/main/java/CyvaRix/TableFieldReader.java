/*
 * Builds column metadata rows for one SAP table. It first runs DDIF_FIELDINFO_GET with this reader
 * as handler, so each DFIES_TAB page arriving in fetchPage fills one ColumnMeta per row. It then
 * reads foreign keys from DD05Q and works out each column's initial value, size and name. For
 * every column it writes an output row. When advanced replication is on and TCDOB lists the table,
 * it appends one pseudo column. The fields, currentRow and usedNames state is shared between
 * readFieldInfo and fetchPage.
 */
package CyvaRix;

import java.util.Hashtable;
import java.util.Vector;

public class TableFieldReader extends TableReadBase implements ReaderHandler {
    /**
     * One ColumnMeta per DFIES_TAB row, in row order.
     */
    private Vector fields;
    /**
     * Row number of the page whose name/value pairs fetchPage is currently storing.
     */
    private int currentRow;
    private boolean useSimpleNames;
    private boolean useInternalNames;
    private boolean useLabels;
    private boolean includeDescription;
    /**
     * Lower-cased label mapped to the label actually used, so that labels stay unique.
     */
    private Hashtable<String, String> usedNames;

    public TableFieldReader() {
        this.fields = new Vector();
        this.currentRow = 0;
        this.useSimpleNames = false;
        this.useInternalNames = false;
        this.useLabels = false;
        this.includeDescription = false;
        this.usedNames = new Hashtable<String, String>();
    }

    public void readFieldInfo(final FunctionArguments functionArguments) throws ConversionException {
        this.configure(functionArguments);
        // Only "Columns" or "TablesAndColumns" turns labels on. Any other value, or none, leaves
        // the default false.
        final String labelMode = this.connection.get("UseLabels");
        if (StringUtil.isEqual(labelMode, "Columns") || StringUtil.isEqual(labelMode, "TablesAndColumns")) {
            this.useLabels = true;
        }
        final String descriptionMode = this.connection.get("IncludeMetadataDescription");
        if (StringUtil.isEqual(descriptionMode, "Columns") || StringUtil.isEqual(descriptionMode, "TablesAndColumns")) {
            this.includeDescription = true;
        }
        // Connection settings override the false defaults set in the constructor.
        this.useSimpleNames = this.connection.getBoolean("UseSimpleNames", this.useSimpleNames);
        this.useInternalNames = this.connection.getBoolean("UseInternalNames", this.useInternalNames);
        String s = functionArguments.getValue("tablename");
        if (!StringUtil.isEmpty(s)) { // read the table under its SAP name: s may be a table label or simple name
            // The lookup goes through the table's metadata, and the SAP name replaces s only when
            // the "other:saptablename" attribute is non-empty.
            final TableMetadata tableConfig = PropertiesParser.getTableInfo(this.connection, null, null, s);
            final String sapTableName = tableConfig.getAttribute("other:saptablename");
            if (!StringUtil.isEmpty(sapTableName)) {
                s = sapTableName;
            }
        }
        this.params.set("param:tabname", s);
        this.params.set("Function", "DDIF_FIELDINFO_GET");
        // fields is emptied before the call so that the pages delivered to fetchPage rebuild the
        // column list.
        this.fields = new Vector();
        functionArguments.execute(new RfcFunctionHandler(), this.params, this);
        // Any ReadTableFunction other than RFC_READ_TABLE, including none, counts as custom. In
        // that case OUTPUTLEN is used instead of LENG or INTLEN for padding and sizes.
        final boolean customReadFunction = !StringUtil.isEqual("RFC_READ_TABLE", this.params.getValue("ReadTableFunction"));
        // Every column gets the same nullability, taken from initialValueMode.
        final boolean nullable = StringUtil.isEqual(this.initialValueMode, "Null");
        // Foreign keys of the table: field name -> "[checktable].[checkfield]"
        final Hashtable<String, String> hashtable = new Hashtable<String, String>();
        this.params.set("Cols", "FORKEY,FIELDNAME,CHECKTABLE,CHECKFIELD");
        this.params.set("table", "DD05Q");
        // The table name is embedded in a quoted literal. escapeLiteral doubles quotes, so O'X
        // becomes 'O''X'.
        this.params.set("Query", "( FORTABLE <> '*' AND TABNAME = '" + escapeLiteral(s) + "' )");
        this.params.set("GET_SORTED", "false");
        final RfcIterator[] rows = functionArguments.query(this.newReader(), this.params);
        for (final RfcIterator rfcIterator : rows) {
            final String foreignKey = rfcIterator.getValue("FORKEY").trim();
            final String fieldName = rfcIterator.getValue("FIELDNAME").trim();
            // Only rows whose FORKEY equals their FIELDNAME are kept. A later row for the same
            // field overwrites an earlier one. For example, field MANDT with check table T000 and
            // check field MANDT maps to "[T000].[MANDT]".
            if (foreignKey.equals(fieldName)) {
                hashtable.put(fieldName, "[" + rfcIterator.getValue("CHECKTABLE").trim() + "].[" + rfcIterator.getValue("CHECKFIELD").trim() + "]");
            }
        }
        for (int i = 0; i < this.fields.size(); ++i) {
            final ColumnMeta columnMeta = (ColumnMeta) this.fields.elementAt(i);
            // Initial value as SAP shows it for an empty field of this type
            String initialValue = "";
            // The decimal-like types (QUAN, DEC, D34x, D16x) take the else branch: "0" followed by
            // a point and one zero per scale digit. Scale 2 gives "0.00", and scale 0 gives just
            // "0".
            if (!columnMeta.typeName.equals("QUAN") && !columnMeta.typeName.equals("DEC") && !columnMeta.typeName.equals("D34D") && !columnMeta.typeName.equals("D34R") && !columnMeta.typeName.equals("D34S") && !columnMeta.typeName.equals("D16D") && !columnMeta.typeName.equals("D16R") && !columnMeta.typeName.equals("D16S")) {
                if (columnMeta.getJavaType().equals("int")) {
                    initialValue += "0";
                }
                else if (columnMeta.typeName.equals("TIMS")) {
                    initialValue = "000000";
                }
                else if (columnMeta.typeName.equals("DATS")) {
                    initialValue = "00000000";
                }
                else if (columnMeta.abapType.equals("N")) {
                    // NUMC fields are zero-padded to their length only when mapped to varchar;
                    // otherwise the initial value is a single "0". For example, LENG 4 gives
                    // "0000".
                    if (this.typeMapper.isMapNumcToVarchar()) {
                        int length = columnMeta.length;
                        if (customReadFunction) {
                            length = columnMeta.outputLength;
                        }
                        for (int j = 0; j < length; ++j) {
                            initialValue += "0";
                        }
                    }
                    else {
                        initialValue += "0";
                    }
                }
                else if (columnMeta.abapType.equals("P") || columnMeta.abapType.equals("X") || columnMeta.abapType.equals("D") || columnMeta.abapType.equals("T")) {
                    // P, X, D and T are zero-filled and C is space-filled, to LENG, or to
                    // OUTPUTLEN under a custom read function. F gets a fixed floating zero. Any
                    // other type keeps an empty initial value.
                    int length = columnMeta.length;
                    if (customReadFunction) {
                        length = columnMeta.outputLength;
                    }
                    for (int k = 0; k < length; ++k) {
                        initialValue += "0";
                    }
                }
                else if (columnMeta.abapType.equals("C")) {
                    int length = columnMeta.length;
                    if (customReadFunction) {
                        length = columnMeta.outputLength;
                    }
                    for (int l = 0; l < length; ++l) {
                        initialValue += " ";
                    }
                }
                else if (columnMeta.abapType.equals("F")) {
                    initialValue = "0.000000000E+00";
                }
            }
            else {
                initialValue = "0";
                for (int n = 0; n < columnMeta.getScale(); ++n) {
                    if (n == 0) {
                        initialValue += ".";
                    }
                    initialValue += "0";
                }
            }
            final String javaType = columnMeta.getJavaType();
            String columnName = "";
            // Internal names are the raw FIELDNAME values. Otherwise fieldName is used, which
            // holds a label or the stripped field name. UseSimpleNames applies toSimpleName on top
            // of either choice.
            if (this.useInternalNames) {
                if (this.useSimpleNames) {
                    columnName = StringUtil.toSimpleName(columnMeta.internalName);
                }
                else {
                    columnName = columnMeta.internalName;
                }
            }
            else if (this.useSimpleNames) {
                columnName = StringUtil.toSimpleName(columnMeta.fieldName);
            }
            else {
                columnName = columnMeta.fieldName;
            }
            functionArguments.setOutput("ColumnName", columnName);
            functionArguments.setOutput("DataTypeName", javaType);
            functionArguments.setOutput("IsKey", "" + columnMeta.isKey);
            functionArguments.setOutput("IsNullable", StringUtil.booleanToString(nullable));
            if (javaType.equals("string")) {
                // ColumnSize starts at INTLEN. A custom read function uses OUTPUTLEN, and C or N
                // use LENG. Type g gives -1 unless the data type is SSTR, which uses LENG. Types
                // y, u, v and h give -1.
                int columnSize = columnMeta.displayLength;
                if (customReadFunction) {
                    columnSize = columnMeta.outputLength;
                }
                else if (columnMeta.abapType.equals("C") || columnMeta.abapType.equals("N")) {
                    columnSize = columnMeta.length;
                }
                else if (columnMeta.abapType.equals("g")) {
                    if (StringUtil.isEqual(columnMeta.typeName, "SSTR")) {
                        columnSize = columnMeta.length;
                    }
                    else {
                        columnSize = -1;
                    }
                }
                else if (columnMeta.abapType.equals("y") || columnMeta.abapType.equals("u") || columnMeta.abapType.equals("v") || columnMeta.abapType.equals("h")) {
                    columnSize = -1;
                }
                functionArguments.setOutput("ColumnSize", "" + columnSize);
            }
            else if ("decimal".equals(javaType) || "int".equals(javaType) || "double".equals(javaType)) {
                // Numeric columns report scale from getScale and precision from LENG.
                functionArguments.setOutput("NumericScale", "" + columnMeta.getScale());
                functionArguments.setOutput("NumericPrecision", "" + columnMeta.length);
            }
            else if ("time".equals(javaType)) {
                functionArguments.setOutput("NumericScale", "0");
            }
            if (this.includeDescription) {
                // When FIELDTEXT is empty, the description falls back to the column's field name.
                functionArguments.setOutput("Description", StringUtil.isEmpty(columnMeta.fieldText) ? columnMeta.fieldName : columnMeta.fieldText);
            }
            functionArguments.setOutput("other:internalname", columnMeta.internalName);
            // Foreign-key references are looked up by the raw internal name, matching the
            // FIELDNAME keys gathered from DD05Q.
            if (hashtable != null && hashtable.containsKey(columnMeta.internalName)) {
                functionArguments.setOutput("References", hashtable.get(columnMeta.internalName));
            }
            functionArguments.setOutput("other:datatype", columnMeta.typeName);
            functionArguments.setOutput("other:abaptype", columnMeta.abapType);
            functionArguments.setOutput("other:leng", "" + columnMeta.length);
            functionArguments.setOutput("other:outputlen", "" + columnMeta.outputLength);
            functionArguments.setOutput("other:initialvalue", initialValue);
            functionArguments.setOutput("IsReadOnly", "true");
            functionArguments.setOutput("IsStandardColumn", columnMeta.visible ? "true" : "false");
            functionArguments.commitRow();
        }
        // Advanced replication is on unless the connection turns it off. At most one TCDOB row is
        // requested, and any hit adds the datetime pseudo column after all real columns.
        if (this.connection.getBoolean("UseAdvancedReplication", true)) {
            this.params.set("Cols", "TABNAME");
            this.params.set("Query", "( TABNAME = '" + escapeLiteral(s) + "' )");
            this.params.set("RowCount", "1");
            this.params.set("Table", "TCDOB");
            if (functionArguments.query(this.newReader(), this.params).length > 0) {
                functionArguments.setOutput("ColumnName", "ReplicateDateTimeColumn");
                functionArguments.setOutput("IsPseudoColumn", "true");
                functionArguments.setOutput("DataTypeName", "datetime");
                functionArguments.setOutput("other:IsTimeCheckColumn", "true");
                functionArguments.setOutput("other:CanOrderTimeCheckColumn", "false");
                functionArguments.setOutput("IsStandardColumn", "true");
                functionArguments.commitRow();
            }
        }
    }

    @Override
    public void fetchPage(final RfcIterator rfcIterator) throws ConversionException {
        // Pages for any table other than DFIES_TAB are ignored.
        if (StringUtil.isEmpty(rfcIterator.getValue("Table")) || !"DFIES_TAB".equals(rfcIterator.getValue("Table"))) {
            return;
        }
        for (int i = 0; i < rfcIterator.count("Name"); ++i) {
            // The page's Row number decides which ColumnMeta the pairs fill. When it differs from
            // currentRow, currentRow is moved to it.
            if (StringUtil.parseInt(rfcIterator.getValue("Row")) == this.currentRow) {
                final String name = rfcIterator.getValueAt("Name", i);
                final String value = rfcIterator.getValueAt("Value", i);
                if ("FIELDNAME".equals(name)) {
                    final ColumnMeta column = this.columnAt(this.currentRow);
                    final String displayName = TableReadBase.stripNonWordChars(value);
                    // The raw name is always stored as the internal name. The stripped name
                    // becomes fieldName only if no label was stored for this row earlier.
                    column.internalName = value;
                    if (StringUtil.isEmpty(column.fieldName)) {
                        column.fieldName = displayName;
                    }
                }
                else if (this.useLabels && "SCRTEXT_M".equals(name)) {
                    final ColumnMeta column = this.columnAt(this.currentRow);
                    // An empty SCRTEXT_M keeps the current name. Non-empty labels pass through
                    // uniqueName, so two columns labelled alike stay distinct.
                    if (!StringUtil.isEmpty(value)) {
                        column.fieldName = this.uniqueName(value);
                    }
                }
                else if ("INTLEN".equals(name)) {
                    this.columnAt(this.currentRow).displayLength = StringUtil.parseInt(value);
                }
                else if ("LENG".equals(name)) {
                    this.columnAt(this.currentRow).length = StringUtil.parseInt(value);
                }
                else if ("OUTPUTLEN".equals(name)) {
                    this.columnAt(this.currentRow).outputLength = StringUtil.parseInt(value);
                }
                else if ("INTTYPE".equals(name)) {
                    this.columnAt(this.currentRow).abapType = value;
                }
                else if ("DATATYPE".equals(name)) {
                    this.columnAt(this.currentRow).typeName = value;
                }
                else if ("FIELDTEXT".equals(name)) {
                    this.columnAt(this.currentRow).fieldText = value;
                }
                else if ("DECIMALS".equals(name)) {
                    this.columnAt(this.currentRow).decimalsText = value;
                }
                else if ("KEYFLAG".equals(name)) {
                    final ColumnMeta column = this.columnAt(this.currentRow);
                    // Only "X" marks a key column. Any other value clears the flag.
                    if (StringUtil.isEqual(value, "X")) {
                        column.isKey = true;
                    }
                    else {
                        column.isKey = false;
                    }
                }
                else {
                    // Names not handled above are skipped, except PRECFIELD, which decides whether
                    // the column counts as standard.
                    if (!"PRECFIELD".equals(name)) {
                        continue;
                    }
                    this.columnAt(this.currentRow).visible = this.isStandardNameExtended(value);
                }
            }
            else {
                this.currentRow = StringUtil.parseInt(rfcIterator.getValue("Row"));
            }
        }
    }

    // Returns the column for the given row, appending a new one when the row is not known yet.
    private ColumnMeta columnAt(final int n) {
        // An unknown row appends exactly one new column, so the list grows by one entry per new
        // row reached.
        if (this.fields.size() > n) {
            return (ColumnMeta) this.fields.elementAt(n);
        }
        final ColumnMeta columnMeta = new ColumnMeta(this.typeMapper);
        this.fields.add(columnMeta);
        return columnMeta;
    }

    // Appends a counter until the name is not yet used (ignoring case).
    private String uniqueName(final String s) {
        String key = s;
        int n = 2;
        // Names are compared lower-cased but stored with their original case. If "Amount" is
        // already taken, "amount" becomes "amount2", and the next "amount" becomes "amount3".
        while (this.usedNames.containsKey(key.toLowerCase())) {
            key = s + n;
            ++n;
        }
        this.usedNames.put(key.toLowerCase(), key);
        return key;
    }

    // Doubles single quotes so the value stays inside its quoted literal.
    private static String escapeLiteral(final String value) {
        // A null value passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }
}
