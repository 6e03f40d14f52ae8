/*
 * Reduces each plain select in a query, including both sides of every compound statement, to a
 * placeholder column with no ordering or grouping. Selects with an aggregate or HAVING are left as
 * they are.
 */
package CyvaRix;

import java.util.List;

final class SubQueryStripper extends BaseQueryVisitor {
   public SubQueryStripper(BaseQueryVisitor target, List<Exception> errors) {
      super(target, errors);
   }

   @Override
   public void visit(Statement node, SelectScope selectScope, Scope scope) throws Exception {
      // Statements that are not queries are left untouched.
      if (node instanceof QueryStatement) {
         if (node instanceof CompoundStatement) {
            this.visit(((CompoundStatement) node).getLeft(), selectScope, scope);
            this.visit(((CompoundStatement) node).getRight(), selectScope, scope);
         } else {
            // Resolution runs before the aggregate check, so a select that is kept is still
            // resolved.
            new SelectResolver(this, this.errors, selectScope, scope).resolve(node);
            SelectStatement select = (SelectStatement) node;
            // an aggregate or HAVING decides whether there are rows: the query stays
            if (ProjectionUtil.containsAggregate(select.getColumns()) || select.getHaving() != null) {
               return;
            }

            // Drop ordering and grouping and select only a placeholder column.
            if (select.getOrderBy() != null && select.getOrderBy().size() > 0) {
               select.setOrderBy(new ColumnList<OrderByItem>());
            }

            if (select.getGroupBy() != null && select.getGroupBy().size() > 0) {
               select.setGroupBy(new ColumnList<Expression>());
            }

            // Replaces every column with the single column "#DUMMY".
            select.setColumns(QueryColumn.named("#DUMMY").toList());
         }

      }
   }
}
