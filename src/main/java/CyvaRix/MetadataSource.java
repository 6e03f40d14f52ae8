package CyvaRix;

// Where the metadata of tables is looked up: a connection.
public interface MetadataSource extends PropertySource {
    // How dates are written in the SQL given to the source (the relative date keywords' ranges).
    default ValueConverter getDateConverter() {
        return ValueConverter.DEFAULT;
    }

    // The columns of a table.
    ColumnMetadata[] getColumns(String catalog, String schema, String table) throws Exception;

    // The table of this name, as LISTVIEWS gives it.
    default TableMetadata[] getTables(String catalog, String schema, String name) throws Exception {
        return new TableMetadata[] {PropertiesParser.getTableInfo((Connection2) this, catalog, schema, name)};
    }

    // SAP has no synonyms of tables.
    default TableMetadata[] getSynonyms(String catalog, String schema, String name) throws Exception {
        return new TableMetadata[0];
    }

    default String getProductName() {
        return "SAP ERP";
    }

    // The metadata doesn't say which release the SAP system has.
    default String getProductVersion() {
        return null;
    }
}
