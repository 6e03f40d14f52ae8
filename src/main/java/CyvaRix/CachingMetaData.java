package CyvaRix;

import java.util.Hashtable;

/**
 * This class provides functionality for retrieving information about tables
 * and columns. If any information is not available, it will be read directly from
 * the source and cached for later reuse.
 */
final class CachingMetaData implements SelectScope {
  final private MetadataSource source;
  private String productName;
  private String productVersion;
  // Column metadata, keyed by catalog, schema and name
  private Hashtable<String, ColumnMetadata[]> columnCache = new Hashtable<>();
  // Table information, keyed by catalog, schema and name
  private Hashtable<String, TableMetadata[]> tableCache = new Hashtable<>();
  // Synonym information, keyed by catalog, schema and name
  private Hashtable<String, TableMetadata[]> synonymCache = new Hashtable<>();

  public CachingMetaData(MetadataSource source) {
    this.source = source;
  }

  /**
   * Gets the column metadata belonging to a table specified by catalog name, schema name and table name
   * @param catalog String
   * @param schema String
   * @param name String
   * @throws Exception
   * @return ColumnMetadata[]
   */
  @Override
  public ColumnMetadata[] getColumns(String catalog, String schema, String name) throws Exception {
    // The key combines all three name parts, so each catalog, schema and name combination gets its
    // own cache entry.
    String key = QualifiedName.build(catalog, schema, name);
    // Column results are cached as soon as they are read, empty arrays included, unlike tables and
    // synonyms.
    if (!columnCache.containsKey(key)) {
      // Read the column metadata into the cache.
      columnCache.put(key, source.getColumns(catalog, schema, name));
    }

    // Callers get a copy of the array, so reordering or replacing its elements leaves the cache
    // intact; the elements themselves are shared.
    return columnCache.get(key).clone();
  }

  /**
   * Returns the cached tables as an array
   * @param catalog String
   * @param schema String
   * @param name String
   * @throws Exception
   * @return TableMetadata[]
   */
  @Override
  public TableMetadata[] getTables(String catalog, String schema, String name) throws Exception {
    String key = QualifiedName.build(catalog, schema, name);
    // Empty results are never stored, so a name with no tables goes back to the source on every
    // call.
    if (tableCache.get(key) == null) {
      // Empty results are not cached
      TableMetadata[] ainfo = this.source.getTables(catalog, schema, name);
      if (ainfo == null) {
        // A null from the source is turned into an empty array and is not cached.
        return new TableMetadata[0];
      }
      if (ainfo.length == 0) {
        return ainfo;
      }
      tableCache.put(key, ainfo);
    }

    return tableCache.get(key).clone();
  }

  /**
   * Returns the cached synonyms as an array
   * @param catalog String
   * @param schema String
   * @param name String
   * @throws Exception
   * @return TableMetadata[]
   */
  @Override
  public TableMetadata[] getSynonyms(String catalog, String schema, String name) throws Exception {
    String key = QualifiedName.build(catalog, schema, name);
    if (synonymCache.get(key) == null) {
      // Empty results are not cached
      TableMetadata[] ainfo = this.source.getSynonyms(catalog, schema, name);
      if (ainfo == null) {
        return new TableMetadata[0];
      }
      if (ainfo.length == 0) {
        return ainfo;
      }
      synonymCache.put(key, ainfo);
    }

    return synonymCache.get(key).clone();
  }

  /**
   * Procedures are not provided; always returns an empty array
   * @param catalog String
   * @param schema String
   * @param name String
   * @throws Exception
   * @return TableMetadata[]
   */
  @Override
  public TableMetadata[] getProcedures(String catalog, String schema, String name) throws Exception {
    return new TableMetadata[0];
  }

  @Override
  public String getProductName() {
    // A null from the source is not remembered, so the next call asks the source again.
    if (productName == null) {
      productName = this.source.getProductName();
    }
    return productName;
  }

  @Override
  public String getProductVersion() {
    if (productVersion == null) {
      productVersion = this.source.getProductVersion();
    }
    return productVersion;
  }

  /**
   * Clears the caches and the cached product information
   *
   */
  public void clear() {
    // After this, every lookup reads from the source again.
    columnCache.clear();
    tableCache.clear();
    synonymCache.clear();
    productName = null;
    productVersion = null;
  }
}
