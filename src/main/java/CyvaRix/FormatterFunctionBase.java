package CyvaRix;

// A formatter of its arguments (value, pattern ...).
public abstract class FormatterFunctionBase {
    public abstract String format2(String[] args) throws ConversionException;

    public String apply(String[] args) throws ConversionException {
        return format2(args);
    }
}
