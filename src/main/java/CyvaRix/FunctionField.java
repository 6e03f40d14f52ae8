package CyvaRix;

// An import, export or changing parameter of a function module. Structures and
// tables keep the index of their FixedWidthTable in tableIndex.
public class FunctionField {
    private String name = "";
    private String tableName = "";
    private String description = "";
    private int type;
    private int decimals;
    private int length;
    private boolean optional;
    public int tableIndex = -1;
    public ValueHolder valueHolder = new ValueHolder();

    public FunctionField() {
    }

    public FunctionField(String name, String value, int type) {
        this.name = name;
        this.type = type;
        setValue(value);
    }

    public FunctionField(String name, String value, String tableName, int type, int decimals, int length, String description) {
        this(name, value, tableName, type, decimals, length, description, false);
    }

    public FunctionField(String name, String value, String tableName, int type, int decimals, int length, String description, boolean optional) {
        this(name, value, type);
        this.tableName = tableName == null ? "" : tableName;
        this.decimals = decimals;
        this.length = length;
        this.description = description == null ? "" : description;
        this.optional = optional;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLength() {
        return length;
    }

    public int getScale() {
        return decimals;
    }

    public boolean isOptional() {
        return optional;
    }

    public String getParamText() {
        return description;
    }

    // The structure or table type of the parameter.
    public String getTableName() {
        return tableName;
    }

    public void setStructureName(String tableName) {
        this.tableName = tableName;
    }

    public void setTableType(String tableName) {
        this.tableName = tableName;
    }

    public int getIndex() {
        return tableIndex;
    }

    public void setIndex(int index) {
        tableIndex = index;
    }

    public int getTableIndex() {
        return tableIndex;
    }

    public void setTableIndex(int index) {
        tableIndex = index;
    }

    public String getValue() {
        return valueHolder.getString();
    }

    public int setValue(String value) {
        valueHolder.setString(value);
        return 0;
    }

    public int getValueLength() {
        return getValue().length();
    }

    public byte[] getBytes() {
        return valueHolder.getData();
    }

    public void setBytes(byte[] value, int count) {
        valueHolder.setData(java.util.Arrays.copyOf(value, count));
    }

    public int getByteCount() {
        return valueHolder.getData().length;
    }
}
