package CyvaRix;

public final class ColumnMetadata {
    public String name;
    public int dataType;
    public int length;
    public int precision;
    public int scale;
    public int position;
    public boolean nullable;
}
