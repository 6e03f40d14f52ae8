package CyvaRix;

/** The tables and columns the names of a statement are resolved against. */
public interface SelectScope {
  ColumnMetadata[] getColumns(String catalog, String schema, String table) throws Exception;

  TableMetadata[] getTables(String catalog, String schema, String name) throws Exception;

  TableMetadata[] getSynonyms(String catalog, String schema, String name) throws Exception;

  TableMetadata[] getProcedures(String catalog, String schema, String name) throws Exception;

  String getProductName();

  String getProductVersion();

  default String getDefaultCatalog() {
    return null;
  }

  default String getDefaultSchema() {
    return null;
  }
}
