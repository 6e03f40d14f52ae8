package CyvaRix;

// A table schema (the metadata a read is built from) that cannot be used, such as one in an old form.
public class SchemaException extends ConversionException {
    public SchemaException(String message) {
        super(message);
    }
}
