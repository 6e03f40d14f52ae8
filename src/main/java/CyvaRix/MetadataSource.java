package CyvaRix;

// Where the metadata of tables is looked up: a connection.
public interface MetadataSource extends PropertySource {
}
