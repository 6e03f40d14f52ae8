package CyvaRix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** The parts of a query given to the source (conditions, columns, order), each under how it was pushed. */
public class ElementSet {
  private final Hashtable<PushLevel, List<Object>> byLevel = new Hashtable<PushLevel, List<Object>>();

  public void add(PushLevel level, Object element) {
    byLevel.computeIfAbsent(level, l -> new ArrayList<Object>()).add(element);
  }

  public Hashtable<PushLevel, List<Object>> getElementsByLevel() {
    return byLevel.isEmpty() ? null : byLevel;
  }

  /** All the elements. */
  public List<Object> getElements() {
    List<Object> all = new ArrayList<Object>();
    for (List<Object> list : byLevel.values())
      all.addAll(list);
    return all;
  }
}
