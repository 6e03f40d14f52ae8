package CyvaRix;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the rewrite rules on a parsed query, after the parse and before the engine plans and reads it: first on
 * its nested queries (derived tables, subqueries; an EXISTS subquery selects a placeholder), then on the query.
 * The order: names and default schemas, aliases replaced, joins (implicit joins folded, FULL JOIN, redundant IN
 * subqueries), correlated subqueries joined and the columns qualified, predicates, then the projection (*,
 * DISTINCT, COUNT(DISTINCT literal), empty GROUP BY). The first error a step collects is thrown.
 */
final class RuleRunner {
  private final SelectScope selectScope;
  // The EXISTS subqueries found: their select list doesn't matter.
  private final java.util.Set<QueryStatement> exists = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

  RuleRunner(SelectScope selectScope) {
    this.selectScope = selectScope;
  }

  void rewrite(Statement statement) {
    rewrite(statement, Scope.of(statement));
  }

  private void rewrite(Statement statement, Scope scope) {
    List<Exception> errors = new ArrayList<Exception>();
    for (QueryStatement nested : nested(statement, new ArrayList<QueryStatement>())) {
      if (exists.contains(nested)) {
        new SubQueryStripper(null, errors).traverse(nested, selectScope, Scope.withParent(scope, nested));
        check(errors);
      }
      rewrite(nested, Scope.withParent(scope, nested));
    }
    for (Object step : steps(errors)) {
      if (step instanceof ChildVisitor && hasStar(statement))
        continue;   // DISTINCT over a * left to the engine stays a DISTINCT
      if (step instanceof BaseVisitor && ((BaseVisitor) step).accepts(statement))
        ((BaseVisitor) step).visit(statement, scope);
      else if (step instanceof BaseQueryVisitor)
        ((BaseQueryVisitor) step).traverse(statement, selectScope, scope);
      else if (step instanceof ExpressionRewriter)
        fold((ExpressionRewriter) step, statement, errors);
      check(errors);
    }
  }

  // The rules (BaseVisitor), the workers no rule creates (BaseQueryVisitor) and the constant folder, in order.
  private List<Object> steps(List<Exception> errors) {
    List<Object> steps = new ArrayList<Object>();
    steps.add(new NestedQueryVisitor(null, errors));
    steps.add(new AliasReplacementRule(selectScope, errors, ClauseKind.ReplaceAliasInGroupBy));
    steps.add(new AliasReplacementRule(selectScope, errors, ClauseKind.ReplaceAliasInOrderBy));
    steps.add(new AliasReplacementRule(selectScope, errors, ClauseKind.ReplaceAliasInHaving));
    steps.add(new FormulaAliasRule(selectScope, errors));
    steps.add(new ImplicitJoinVisitor(ClauseKind.ImplicitInnerJoin, selectScope, errors));
    steps.add(new FullOuterJoinRule(selectScope, errors));
    steps.add(new RedundantJoinRewriter(null, errors));
    steps.add(new CorrelatedSubQueryRule(selectScope, errors));
    steps.add(new NestedQueryTableAppender(selectScope, errors));
    steps.add(new NotCriteriaRule(selectScope, errors));
    steps.add(new CriteriaVisitor(selectScope, errors));
    steps.add(new ExceptionCollectingVisitor(selectScope, errors));
    steps.add(new TruePredictorNode(selectScope, errors));
    steps.add(new CriteriaInJoinWalker(selectScope, errors));
    steps.add(new BooleanConstantFolder(false));
    steps.add(new CombineCriteriaVisitor(selectScope, errors));
    steps.add(new DistinctRule(selectScope, errors));
    steps.add(new ChildVisitor(null, errors));
    steps.add(new CountDistinctRewriter(null, errors));
    steps.add(new DistinctLimitNormalizer(selectScope, errors));
    steps.add(new EmptyGroupByClause(selectScope, errors));
    steps.add(new ConcatFlattenRule(selectScope, errors));
    return steps;
  }

  private static boolean hasStar(Statement statement) {
    StatementChecker checker = new StatementChecker();
    checker.check(statement);
    return checker.isValid();
  }

  private static void fold(ExpressionRewriter folder, Statement statement, List<Exception> errors) {
    try {
      folder.rewrite(statement);
    } catch (Exception e) {
      errors.add(e);
    }
  }

  private static void check(List<Exception> errors) {
    if (!errors.isEmpty()) {
      Exception e = errors.get(0);
      throw e instanceof QueryException ? (QueryException) e : ErrorFactory.wrap(e);
    }
  }

  // The queries inside a query: of its UNION sides, derived tables and subqueries in its clauses.
  private List<QueryStatement> nested(Statement s, List<QueryStatement> found) {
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

  private void subqueries(Expression e, List<QueryStatement> found) {
    if (e instanceof DelegatingNode) {
      found.add(((DelegatingNode) e).getDelegate());
    } else if (e instanceof ExistsWrapper) {
      found.add(((ExistsWrapper) e).getExistsQuery());
      exists.add(((ExistsWrapper) e).getExistsQuery());
    }
    else if (e != null)
      for (Expression child : BaseTableSource.children(e))
        subqueries(child, found);
  }
}
