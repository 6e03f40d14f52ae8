package CyvaRix;

// A row of a DataSet.
public final class DataRow {
    private final Object[] values;

    public DataRow(Object[] values) {
        this.values = values;
    }

    public Object[] getValues() {
        return values;
    }
}
