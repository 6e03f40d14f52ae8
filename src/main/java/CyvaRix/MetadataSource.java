package CyvaRix;

// Where the metadata of tables is looked up: a connection.
public interface MetadataSource extends PropertySource {
    // How dates are written in the SQL given to the source (the relative date keywords' ranges).
    default ValueConverter getDateConverter() {
        return ValueConverter.DEFAULT;
    }
}
