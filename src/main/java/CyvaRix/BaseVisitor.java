package CyvaRix;

import java.util.List;

/**
 * A rewrite rule: accepts(statement) says whether it applies, visit(statement, scope) rewrites the statement in
 * place. Rules don't throw: what goes wrong is added to errors, which the runner checks afterwards.
 */
public abstract class BaseVisitor {
  protected final ClauseKind kind;
  protected final SelectScope selectScope;
  protected final List<Exception> errors;

  protected BaseVisitor(ClauseKind kind, SelectScope selectScope, List<Exception> errors) {
    this.kind = kind;
    this.selectScope = selectScope;
    this.errors = errors;
  }

  public ClauseKind getKind() {
    return kind;
  }

  public abstract void visit(Statement statement, Scope scope);

  protected abstract boolean accepts(Statement statement);

  /** The default test of the rules: a query with the clause the rule's kind is about. */
  protected boolean isApplicable(Statement statement) {
    if (!(statement instanceof QueryStatement))
      return false;
    if (statement instanceof CompoundStatement)
      return isApplicable(((CompoundStatement) statement).getLeft()) || isApplicable(((CompoundStatement) statement).getRight());
    SelectStatement select = (SelectStatement) statement;
    switch (kind) {
      case ImplicitCrossJoin:
      case ImplicitNaturalJoin:
      case ImplicitCommaJoin:
      case ImplicitInnerJoin:
        return select.getFromTables().size() > 1;
      case FullOuterJoin:
        // the union of the two outer joins applies the query to each side: not for what counts, groups or pages rows
        return select.getFrom() != null && select.getFrom().isJoin() && select.getGroupBy().isEmpty() && select.getHaving() == null
            && !ProjectionUtil.containsAggregate(select.getColumns()) && select.getOrderBy().isEmpty()
            && select.getLimit() < 0 && select.getOffset() == 0;
      case AppendNestedQueryTableName:
        List<TableRef> tables = new java.util.ArrayList<TableRef>();
        for (TableRef t : select.getFromTables())
          SelectResolver.addTables(t, tables);
        return tables.size() > 1 && tables.stream().anyMatch(TableRef::isDerived);
      case ReplaceAliasInGroupBy:
        return !select.getGroupBy().isEmpty();
      case ReplaceAliasInOrderBy:
        return !select.getOrderBy().isEmpty();
      case ReplaceAliasInHaving:
        return select.getHaving() != null;
      case CombineCriteria:
      case Criteria:
      case TransformLikeToEquals:
      case PredictTrue:
        return select.getWhere() != null;
      case CriteriaWithNot:
        return select.getWhere() != null || select.getHaving() != null;
      case CriteriaInJoin:
        return select.getFrom() != null && select.getFrom().isJoin();
      default:
        return true;
    }
  }
}
