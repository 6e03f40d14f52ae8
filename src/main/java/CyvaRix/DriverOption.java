package CyvaRix;

// A boolean option of the driver, read from the connection property of the same name.
public enum DriverOption {
    // List the tables under the connection's catalog and schema when the listing names none.
    ExpandCatalogSchemas
}
