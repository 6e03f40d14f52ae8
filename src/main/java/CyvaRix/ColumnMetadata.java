package CyvaRix;

public final class ColumnMetadata {
    public String name;
    public int dataType;
    public int length;
    public int precision;
    public int scale;
    public int position;
    public boolean nullable;
    // The column as the metadata gave it, with its attributes.
    public ColumnDescriptor2 source;

    public String getName() {
        return name;
    }

    public String getProperty(String key) {
        // Returns null when no source descriptor is set.
        return source == null ? null : source.getAttribute(key);
    }
}
