package CyvaRix;

// A row's values under its key.
public class RowEntry {
    private final String key;
    private final RowValues values;

    public RowEntry(String key, RowValues values) {
        this.key = key;
        this.values = values;
    }

    public RowValues getValues() {
        return values;
    }
}
