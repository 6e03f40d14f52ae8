package CyvaRix;

/** EXISTS (query). */
public class ExistsWrapper extends Condition {
  private final QueryStatement query;

  public ExistsWrapper(QueryStatement query) {
    this.query = query;
  }

  public QueryStatement getExistsQuery() {
    return query;
  }
}
