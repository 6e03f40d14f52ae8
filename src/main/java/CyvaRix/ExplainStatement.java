package CyvaRix;

/** EXPLAIN query: the query is run and its plan returned instead of its rows. */
public class ExplainStatement extends Statement {
  private final QueryStatement query;

  public ExplainStatement(QueryStatement query, ParserContext context) {
    super(context);
    this.query = query;
  }

  public QueryStatement getQuery() {
    return query;
  }
}
