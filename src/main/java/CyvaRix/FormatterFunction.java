package CyvaRix;

// A function over text: its arguments as text in, its result as text out.
public interface FormatterFunction {
    String apply(String[] args) throws ConversionException;
}
