package CyvaRix;

/** A parsed SQL statement with its text. */
public class QueryRequest {
  private final Statement statement;
  private final String sql;
  private int parameterCount;

  public QueryRequest(Statement statement) {
    this(statement, null);
  }

  public QueryRequest(Statement statement, String sql) {
    this.statement = statement;
    this.sql = sql;
  }

  /** Parses one statement; a syntax error throws a QueryException saying what was expected and where. */
  public static QueryRequest parse(String sql, ParserContext context) {
    StatementParser parser = new StatementParser(new TokenReader(sql), context);
    QueryRequest request = new QueryRequest(parser.parse(), sql);
    request.parameterCount = parser.getParameterCount();
    return request;
  }

  /** The ? markers of the text. */
  public int getParameterCount() {
    return parameterCount;
  }

  public Statement getStatement() {
    return statement;
  }

  /** The LIMIT (-1: none) and OFFSET of a query, or null when it has neither. */
  public Interval getInterval() {
    if (!(statement instanceof QueryStatement))
      return null;
    QueryStatement q = (QueryStatement) statement;
    return q.getLimit() < 0 && q.getOffset() <= 0 ? null : new Interval(q.getLimit(), q.getOffset());
  }

  public String getSql() {
    return sql;
  }

  public QueryKind getKind() {
    if (statement instanceof CallStatement)
      return ((CallStatement) statement).getKind();
    return statement instanceof QueryStatement ? QueryKind.SELECT : QueryKind.OTHER;
  }

  public boolean isProcedure() {
    return statement instanceof CallStatement;
  }

  /** The SELECT, or null when the statement is not a single SELECT. */
  public SelectStatement getSelect() {
    return statement instanceof SelectStatement ? (SelectStatement) statement : null;
  }

  public CallStatement getCallStatement() {
    return statement instanceof CallStatement ? (CallStatement) statement : null;
  }

  /** The procedure of EXEC or CALL. */
  public TableRef getTarget() {
    return isProcedure() ? getCallStatement().getTarget() : null;
  }

  /** The table the statement reads or changes: the first FROM table (left of its joins), the procedure, the altered table. */
  public TableRef getTable() {
    if (statement instanceof AlterTableStatement)
      return ((AlterTableStatement) statement).getTable();
    if (isProcedure())
      return getTarget();
    Statement s = statement;
    while (s instanceof CompoundStatement)
      s = ((CompoundStatement) s).getLeft();
    TableRef t = s.getFrom();
    while (t != null && (t.isJoin() || t.isDerived())) {
      if (t.isJoin()) {
        t = t.getNestedTable();
      } else {
        Statement inner = t.getSubquery();
        while (inner instanceof CompoundStatement)
          inner = ((CompoundStatement) inner).getLeft();
        t = inner.getFrom();
      }
    }
    return t;
  }

  public String getTableName() {
    TableRef t = getTable();
    return t == null ? null : t.getTableName();
  }

  /** The schema (else the catalog) the table is named with, or null. */
  public String getDatabase() {
    TableRef t = getTable();
    if (t == null)
      return null;
    return t.getSchema() != null ? t.getSchema() : t.getCatalog();
  }
}
