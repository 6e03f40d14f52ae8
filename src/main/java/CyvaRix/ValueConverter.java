package CyvaRix;

public class ValueConverter {
    public static final ValueConverter DEFAULT = new ValueConverter();
}
