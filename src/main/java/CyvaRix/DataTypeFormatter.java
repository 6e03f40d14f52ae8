package CyvaRix;

// A column's data type as DDL writes it: TYPE, TYPE(length) or TYPE(length,scale).
public final class DataTypeFormatter {
    private DataTypeFormatter() {
    }

    public static String format(String type, int length, int scale) {
        if (length <= 0) {
            return type;
        }
        return type + "(" + length + (scale > 0 ? "," + scale : "") + ")";
    }
}
