package CyvaRix;

// A column an operator's output is asked for.
public final class OutputTarget {
    private final ColumnDescriptor2 column;

    public OutputTarget(ColumnDescriptor2 column) {
        this.column = column;
    }

    public ColumnDescriptor2 getColumn() {
        return column;
    }

    public String getColumnName() {
        return column.getName();
    }
}
