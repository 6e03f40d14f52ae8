package CyvaRix;

import java.util.ArrayList;
import java.util.Collection;

/** A list of statement parts: select items, tables, arguments, ORDER BY items. */
public class ColumnList<T> extends ArrayList<T> {

  public ColumnList() {
  }

  public ColumnList(Collection<? extends T> items) {
    super(items);
  }
}
