package CyvaRix;

/** What a name is in the statement of a scope. */
public final class ScopeUtil {
  private ScopeUtil() {
  }

  /** The name is the alias of a derived table: its columns are computed, not a base table's. */
  public static boolean isVirtual(String alias, Scope scope) {
    TableRef from = scope == null || scope.getRoot() == null ? null : scope.getRoot().getFrom();
    return alias != null && from != null && from.isDerived() && StringUtil.equalsIgnoreCase(alias, from.getAlias());
  }
}
