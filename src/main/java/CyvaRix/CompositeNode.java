package CyvaRix;

// A row of a VALUES result; as one value, the array of its values.
public final class CompositeNode implements ValueNode {
    private final ValueNode[] children;

    public CompositeNode(ValueNode[] children) {
        this.children = children;
    }

    public ValueNode[] getChildren() {
        return children;
    }

    @Override
    public SqlValue getValue() {
        Object[] values = new Object[children.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = children[i].getValue().getObject();
        }
        return new SqlValue(java.sql.Types.ARRAY, values);
    }
}
