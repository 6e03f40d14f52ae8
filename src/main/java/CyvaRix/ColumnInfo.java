package CyvaRix;

// A column of a table read: how the SAP field becomes a result column, and where its value is in the row.
public class ColumnInfo {
    // The SAP field name (the internal name).
    public String fieldName;
    // The column name of the result.
    public String columnName;
    // The position of the value in the row read.
    public int index = -1;
    // Read only for paging or filtering, not a column of the result.
    public boolean hidden;
    // The JDBC type (java.sql.Types).
    public int sqlType;
    // The SAP data type (DATS, CHAR, LANG ...).
    public String dataType;
    public int columnSize;
    public int decimals;
    // 1: an integer-like SAP type, 2: a decimal one, 0: other (TableReadBase.typeCategory).
    public int valueCategory;
}
