package CyvaRix;

// A text that cannot be parsed as the value asked for.
class ParsingException extends ConversionException {
    public ParsingException(String message) {
        super(message);
    }
}
