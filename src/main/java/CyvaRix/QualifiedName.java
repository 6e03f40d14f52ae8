package CyvaRix;

/** The [catalog.][schema.]name key of a metadata object. */
final class QualifiedName {
  private QualifiedName() {
  }

  static String build(String catalog, String schema, String name) {
    StringBuilder sb = new StringBuilder();
    if (catalog != null)
      sb.append(catalog).append('.');
    if (schema != null)
      sb.append(schema).append('.');
    return sb.append(name).toString().toUpperCase(java.util.Locale.ROOT);
  }
}
