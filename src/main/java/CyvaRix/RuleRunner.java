package CyvaRix;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the rewrite rules on a parsed query, after the parse and before the engine plans and reads it: first on
 * its nested queries (derived tables, subqueries), then on the query. The order: implicit joins folded, FULL
 * JOIN rewritten, correlated subqueries joined, aliases replaced, criteria combined, then the projection (* and
 * DISTINCT). The first error a rule collects is thrown.
 */
final class RuleRunner {
  private final SelectScope selectScope;

  RuleRunner(SelectScope selectScope) {
    this.selectScope = selectScope;
  }

  void rewrite(Statement statement) {
    rewrite(statement, Scope.of(statement));
  }

  private void rewrite(Statement statement, Scope scope) {
    for (QueryStatement nested : nested(statement, new ArrayList<QueryStatement>()))
      rewrite(nested, Scope.withParent(scope, nested));
    List<Exception> errors = new ArrayList<Exception>();
    for (BaseVisitor rule : rules(errors)) {
      if (rule.accepts(statement))
        rule.visit(statement, scope);
      check(errors);
      if (rule.getKind() == ClauseKind.Distinct) {
        new ChildVisitor(null, errors).traverse(statement, selectScope, scope);
        check(errors);
      }
    }
  }

  private List<BaseVisitor> rules(List<Exception> errors) {
    List<BaseVisitor> rules = new ArrayList<BaseVisitor>();
    rules.add(new AliasReplacementRule(selectScope, errors, ClauseKind.ReplaceAliasInGroupBy));
    rules.add(new AliasReplacementRule(selectScope, errors, ClauseKind.ReplaceAliasInOrderBy));
    rules.add(new AliasReplacementRule(selectScope, errors, ClauseKind.ReplaceAliasInHaving));
    rules.add(new ImplicitJoinVisitor(ClauseKind.ImplicitInnerJoin, selectScope, errors));
    rules.add(new FullOuterJoinRule(selectScope, errors));
    rules.add(new CorrelatedSubQueryRule(selectScope, errors));
    rules.add(new CombineCriteriaVisitor(selectScope, errors));
    rules.add(new DistinctRule(selectScope, errors));
    rules.add(new EmptyGroupByClause(selectScope, errors));
    return rules;
  }

  private static void check(List<Exception> errors) {
    if (!errors.isEmpty()) {
      Exception e = errors.get(0);
      throw e instanceof QueryException ? (QueryException) e : ErrorFactory.wrap(e);
    }
  }

  // The queries inside a query: of its UNION sides, derived tables and subqueries in its clauses.
  private static List<QueryStatement> nested(Statement s, List<QueryStatement> found) {
    if (s instanceof CompoundStatement) {
      nested(((CompoundStatement) s).getLeft(), found);
      nested(((CompoundStatement) s).getRight(), found);
    } else if (s instanceof SelectStatement) {
      SelectStatement select = (SelectStatement) s;
      List<TableRef> tables = new ArrayList<TableRef>();
      List<Expression> nodes = new ArrayList<Expression>(select.getColumns());
      for (TableRef t : select.getFromTables())
        SelectResolver.addTables(t, tables);
      for (TableRef t : tables) {
        if (t.isDerived())
          found.add(t.getSubquery());
      }
      nodes.add(select.getWhere());
      nodes.add(select.getHaving());
      for (Expression e : nodes)
        subqueries(e, found);
    }
    return found;
  }

  private static void subqueries(Expression e, List<QueryStatement> found) {
    if (e instanceof DelegatingNode)
      found.add(((DelegatingNode) e).getDelegate());
    else if (e instanceof ExistsWrapper)
      found.add(((ExistsWrapper) e).getExistsQuery());
    else if (e != null)
      for (Expression child : BaseTableSource.children(e))
        subqueries(child, found);
  }
}
