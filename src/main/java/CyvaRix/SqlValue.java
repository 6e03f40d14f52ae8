package CyvaRix;

// A value with its JDBC type (java.sql.Types).
public final class SqlValue implements ValueNode {
    private final int type;
    private final Object object;

    public SqlValue(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    @Override
    public SqlValue getValue() {
        return this;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
