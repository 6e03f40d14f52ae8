package CyvaRix;

import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// A column of a table as the metadata lists it (a LISTCOLUMNS row): its name, JDBC type, size and the
// row's other attributes ("other:internalname", "other:datatype", "other:leng", "IsKey" ...).
public class ColumnDescriptor2 {
    private final String name;
    private final int dataType;
    private final int ordinal;
    private final Map<String, String> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public ColumnDescriptor2(String name, int dataType, int ordinal) {
        this.name = name;
        this.dataType = dataType;
        this.ordinal = ordinal;
    }

    // A column with every JDBC attribute (a result column of a computed or adapted result).
    public ColumnDescriptor2(int ordinal, String catalog, String schema, String table, String baseTable, String name,
                             String alias, int dataType, int subType, int size, int precision, int scale, boolean autoIncrement,
                             boolean caseSensitive, boolean currency, boolean nullable, boolean searchable, boolean signed,
                             boolean readOnly, String description, String defaultValue, List<?> unused) {
        this(name, dataType, ordinal);
        String[] keys = {"CatalogName", "SchemaName", "TableName", "BaseTableName", "Alias", "SubType", "ColumnSize",
                "NumericPrecision", "NumericScale", "IsAutoIncrement", "IsCaseSensitive", "IsCurrency", "IsNullable",
                "IsSearchable", "IsSigned", "IsReadOnly", "Description", "ColumnDefault"};
        Object[] values = {catalog, schema, table, baseTable, alias, subType, size, precision, scale, autoIncrement,
                caseSensitive, currency, nullable, searchable, signed, readOnly, description, defaultValue};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                attributes.put(keys[i], values[i].toString());
            }
        }
    }

    // A column from a metadata row: ColumnName, DataTypeName and the rest as attributes.
    public static ColumnDescriptor2 fromRow(RfcIterator row, int ordinal) throws ConversionException {
        ColumnDescriptor2 column = new ColumnDescriptor2(row.getValue("ColumnName"),
                DataTypes.fromName(row.getValue("DataTypeName")), ordinal);
        for (String key : row.getNames()) {
            column.attributes.put(key, row.getValue(key));
        }
        return column;
    }

    public String getName() {
        return name;
    }

    public int getOrdinal() {
        return ordinal;
    }

    // The attribute of the metadata row, or null.
    public String getAttribute(String key) {
        return attributes.get(key);
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    // The JDBC type (java.sql.Types).
    public int getDataType() {
        return dataType;
    }

    public boolean isKey() {
        return StringUtil.toBoolean(getAttribute("IsKey"), false);
    }

    // Not a column of the SAP object: marked hidden, or a pseudo column.
    public boolean isHidden() {
        return StringUtil.toBoolean(getAttribute("IsHidden"), false)
                || StringUtil.toBoolean(getAttribute("IsPseudoColumn"), false);
    }

    // Characters for text and binary columns, digits for numbers, the width of the text form otherwise.
    public int getColumnSize() {
        int size = StringUtil.toInt(getAttribute("ColumnSize"), -1);
        if (size < 0) {
            size = StringUtil.toInt(getAttribute("NumericPrecision"), -1);
        }
        if (size < 0) {
            switch (dataType) {
                case Types.DATE: return 10;
                case Types.TIME: return 8;
                case Types.TIMESTAMP: return 26;
                case Types.INTEGER: return 10;
                case Types.BIGINT: return 19;
                case Types.DOUBLE: return 15;
                default: size = StringUtil.toInt(getAttribute("other:leng"), 0);
            }
        }
        return size;
    }

    public String getAlias() {
        return getAttribute("Alias");
    }

    public String getCatalogName() {
        return getAttribute("CatalogName");
    }

    public String getSchemaName() {
        return getAttribute("SchemaName");
    }

    public int getSubType() {
        return StringUtil.toInt(getAttribute("SubType"), 0);
    }

    public int getPrecision() {
        return StringUtil.toInt(getAttribute("NumericPrecision"), 0);
    }

    // Computed by the query (not a column of the source).
    public boolean isComputed() {
        return StringUtil.toBoolean(getAttribute("IsComputed"), false);
    }

    public boolean isAutoIncrement() {
        return StringUtil.toBoolean(getAttribute("IsAutoIncrement"), false);
    }

    public boolean isCaseSensitive() {
        return StringUtil.toBoolean(getAttribute("IsCaseSensitive"), false);
    }

    public boolean isCurrency() {
        return StringUtil.toBoolean(getAttribute("IsCurrency"), false);
    }

    public boolean isNullable() {
        return StringUtil.toBoolean(getAttribute("IsNullable"), true);
    }

    public boolean isSearchable() {
        return StringUtil.toBoolean(getAttribute("IsSearchable"), true);
    }

    public boolean isSigned() {
        return StringUtil.toBoolean(getAttribute("IsSigned"), false);
    }

    public boolean isReadOnly() {
        return StringUtil.toBoolean(getAttribute("IsReadOnly"), false);
    }

    public int getScale() {
        return StringUtil.toInt(getAttribute("NumericScale"), 0);
    }

    @Override
    public String toString() {
        return name;
    }
}
