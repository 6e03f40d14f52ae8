package CyvaRix;

import java.util.Hashtable;

/**
 * This class provides functionality for retrieving information about tables
 * and columns. If any information is not available, it will be read directly from
 * the source and cached for later reuse.
 */
final class CachingMetaData implements SelectScope {
  final private MetaDataSource source;
  private String productName;
  private String productVersion;
  // Column metadata, keyed by catalog, schema and name
  private Hashtable<String, MetadataList> indexCache = new Hashtable<>();
  // Table and synonym information, keyed by catalog, schema and name
  private Hashtable<String, TableInfoList> columnCache = new Hashtable<>();

  public CachingMetaData(MetaDataSource source) {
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
    String key = QualifiedName.build(catalog, schema, name);
    if (!indexCache.containsKey(key)) {
      // Read the column metadata into the cache.
      indexCache.put(key, new MetadataList(source.getColumns(catalog, schema, name)));
    }

    return (ColumnMetadata[]) ( (MetadataList) indexCache.get(key)).toArray();
  }

  /**
   * Returns the cached tables as an array
   * @param catalog String
   * @param schema String
   * @param name String
   * @throws Exception
   * @return TableInfo[]
   */
  @Override
  public TableInfo[] getTables(String catalog, String schema, String name) throws Exception {
    String key = QualifiedName.build(catalog, schema, name);
    if (columnCache.get(key) == null) {
      // Empty results are not cached
      TableInfo[] ainfo = new TableInfo[0];
      if (source instanceof SessionContext) {
        ainfo = ( (SessionContext)this.source).getTableList(catalog, schema, name).toArray();
      }
      else {
        ainfo = this.source.getTables(catalog, schema, name);
      }
      if (ainfo == null) {
        return new TableInfo[0];
      }
      if (ainfo.length == 0) {
        return ainfo;
      }
      columnCache.put(key, new TableInfoList(ainfo));
    }

    return ( (TableInfoList) columnCache.get(key)).toArray();
  }

  /**
   * Returns the cached synonyms as an array
   * @param catalog String
   * @param schema String
   * @param name String
   * @throws Exception
   * @return TableInfo[]
   */
  @Override
  public TableInfo[] getSynonyms(String catalog, String schema, String name) throws Exception {
    String key = QualifiedName.build(catalog, schema, name);
    if (columnCache.get(key) == null) {
      // Empty results are not cached
      TableInfo[] ainfo = new TableInfo[0];
      if (source instanceof SessionContext) {
        ainfo = ( (SessionContext) this.source).getSynonymList(catalog, schema, name).toArray();
      } else {
        ainfo = this.source.getSynonyms(catalog, schema, name);
      }
      if (ainfo == null) {
        return new TableInfo[0];
      }
      if (ainfo.length == 0) {
        return ainfo;
      }
      columnCache.put(key, new TableInfoList(ainfo));
    }

    return ( (TableInfoList) columnCache.get(key)).toArray();
  }

  /**
   * Procedures are not provided; always returns an empty array
   * @param catalog String
   * @param schema String
   * @param name String
   * @throws Exception
   * @return ProcedureInfo[]
   */
  @Override
  public ProcedureInfo[] getProcedures(String catalog, String schema, String name) throws Exception {
    return new ProcedureInfo[0];
  }

  @Override
  public String getProductName() {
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
    columnCache.clear();
    indexCache.clear();
    productName = null;
    productVersion = null;
  }
}
