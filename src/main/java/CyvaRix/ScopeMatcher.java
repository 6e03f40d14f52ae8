package CyvaRix;

import java.util.ArrayList;
import java.util.List;

/** Whether a table name belongs to a query enclosing the scope's statement (a correlated reference). */
public final class ScopeMatcher {
  private ScopeMatcher() {
  }

  public static boolean matches(String table, Scope scope) {
    if (table == null || scope == null)
      return false;
    for (Scope s = scope.getParent(); s != null; s = s.getParent()) {
      List<TableRef> tables = new ArrayList<TableRef>();
      TableRef from = s.getRoot() == null ? null : s.getRoot().getFrom();
      if (from != null)
        SelectResolver.addTables(from, tables);
      for (TableRef t : tables) {
        if (SelectResolver.names(t, table))
          return true;
      }
    }
    return false;
  }
}
