package CyvaRix;

// A row of a system table: its entry, and whether it is only read.
public class TableRow implements Row {
    private final RowEntry entry;
    private final boolean readOnly;

    public TableRow(RowEntry entry, boolean readOnly) {
        this.entry = entry;
        this.readOnly = readOnly;
    }

    @Override
    public Object[] getValues() {
        return entry.getValues().toArray();
    }
}
