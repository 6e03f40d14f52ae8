package CyvaRix;

import java.util.Hashtable;
import java.util.List;

/** What of a query a source can take: the level, and the parts it can't take by the clause they stand in. */
public interface PushdownAnalysis {
  PushLevel getState();

  List<Object> getLeftovers();

  Hashtable<Object, Object> getProperties();

  Hashtable<ClauseType, List<Object>> getClauses();
}
