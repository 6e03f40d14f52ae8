package CyvaRix;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the names of a SELECT, before a rule rewrites it: each column reference to the FROM table it belongs to
 * (a table of an enclosing query for a correlated name), in all clauses and in the subqueries. A name found in
 * two FROM tables is ambiguous; a name found nowhere stays unbound (an alias, or left to the engine).
 */
public class SelectResolver {
  private final BaseQueryVisitor visitor;
  private final List<Exception> errors;
  private final SelectScope selectScope;
  private final Scope scope;
  // The USING columns of each scope's joins: one column each, not ambiguous.
  private final java.util.Map<List<TableRef>, List<String>> using = new java.util.IdentityHashMap<List<TableRef>, List<String>>();

  public SelectResolver(BaseQueryVisitor visitor, List<Exception> errors, SelectScope selectScope, Scope scope) {
    this.visitor = visitor;
    this.errors = errors;
    this.selectScope = selectScope;
    this.scope = scope;
  }

  public void resolve(Statement statement) throws Exception {
    resolve(statement, new ArrayList<List<TableRef>>());
  }

  private void resolve(Statement statement, List<List<TableRef>> outer) throws Exception {
    if (statement instanceof CompoundStatement) {
      resolve(((CompoundStatement) statement).getLeft(), outer);
      resolve(((CompoundStatement) statement).getRight(), outer);
      return;
    }
    if (!(statement instanceof SelectStatement))
      return;
    SelectStatement select = (SelectStatement) statement;
    List<TableRef> tables = new ArrayList<TableRef>();
    for (TableRef t : select.getFromTables())
      addTables(t, tables);
    List<String> shared = new ArrayList<String>();
    for (TableRef t : select.getFromTables())
      addUsing(t, shared);
    using.put(tables, shared);
    List<List<TableRef>> scopes = new ArrayList<List<TableRef>>();
    scopes.add(tables);
    scopes.addAll(outer);
    List<Expression> nodes = new ArrayList<Expression>(select.getColumns());
    nodes.add(select.getWhere());
    nodes.addAll(select.getGroupBy());
    nodes.add(select.getHaving());
    for (OrderByItem item : select.getOrderBy())
      nodes.add(item.getExpression());
    for (TableRef t : select.getFromTables())
      addConditions(t, nodes);
    for (Expression e : nodes)
      bind(e, scopes);
    for (TableRef t : tables) {
      if (t.isDerived())
        resolve(t.getSubquery(), outer);
    }
  }

  // The tables a FROM entry names: the sides of its joins.
  static void addTables(TableRef t, List<TableRef> tables) {
    if (t.isJoin()) {
      addTables(t.getNestedTable(), tables);
      addTables(t.getLink().getTable(), tables);
    } else {
      tables.add(t);
    }
  }

  private static void addUsing(TableRef t, List<String> names) {
    if (t.isJoin()) {
      addUsing(t.getNestedTable(), names);
      addUsing(t.getLink().getTable(), names);
      if (t.getLink().getColumns() != null)
        names.addAll(t.getLink().getColumns());
    }
  }

  private static void addConditions(TableRef t, List<Expression> nodes) {
    if (t.isJoin()) {
      addConditions(t.getNestedTable(), nodes);
      addConditions(t.getLink().getTable(), nodes);
      nodes.add(t.getLink().getCondition());
    }
  }

  private void bind(Expression e, List<List<TableRef>> scopes) throws Exception {
    if (e == null)
      return;
    if (e instanceof DelegatingNode) {
      resolve(((DelegatingNode) e).getDelegate(), scopes);
    } else if (e instanceof ExistsWrapper) {
      resolve(((ExistsWrapper) e).getExistsQuery(), scopes);
    } else if (e instanceof ColumnReference) {
      ColumnReference c = (ColumnReference) e;
      if (c.getQualifier() == null && !(c.isStar() && c.getQualifierName() == null))
        c.bind(new QueryColumn(c.getColumnName(), find(c, scopes)));
    }
    for (Expression child : BaseTableSource.children(e))
      bind(child, scopes);
  }

  // The table of the nearest scope the column belongs to.
  private TableRef find(ColumnReference c, List<List<TableRef>> scopes) throws Exception {
    for (List<TableRef> tables : scopes) {
      TableRef found = null;
      for (TableRef t : tables) {
        boolean match = c.getQualifierName() != null ? names(t, c.getQualifierName()) : hasColumn(t, c.getColumnName());
        if (match && found != null && c.getQualifierName() == null
            && using.get(tables).stream().noneMatch(n -> StringUtil.equalsIgnoreCase(n, c.getColumnName())))
          throw ErrorFactory.create(new ErrorMessage.Builder().setCode(0).setCategory(ErrorCategory.SQL)
              .setMessage("Column '{0}' is ambiguous.", c.getColumnName()).build());
        if (match && found == null)
          found = t;
      }
      if (found != null)
        return found;
    }
    return null;
  }

  static boolean names(TableRef t, String qualifier) {
    String q = qualifier.contains(".") ? qualifier.substring(qualifier.lastIndexOf('.') + 1) : qualifier;
    return t.getAlias() != null ? StringUtil.equalsIgnoreCase(t.getAlias(), q) : StringUtil.equalsIgnoreCase(t.getTableName(), q);
  }

  private boolean hasColumn(TableRef t, String name) throws Exception {
    if (t.getUnpivot() != null)
      return false;
    if (t.isDerived()) {
      for (Expression item : t.getSubquery().getColumns()) {
        String n = item.hasAlias() ? item.getAlias() : item.getName();
        if (StringUtil.equalsIgnoreCase(n, name))
          return true;
      }
      return false;
    }
    for (ColumnMetadata m : selectScope.getColumns(t.getCatalog(), t.getSchema(), t.getTableName())) {
      if (StringUtil.equalsIgnoreCase(m.getName(), name))
        return true;
    }
    return false;
  }
}
