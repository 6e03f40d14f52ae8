package CyvaRix;

import java.util.List;

final class SubQueryStripper extends BaseQueryVisitor {
   public SubQueryStripper(BaseQueryVisitor target, List<Exception> errors) {
      super(target, errors);
   }

   @Override
   public void rewrite(Statement node, SelectScope selectScope, Scope scope) throws Exception {
      if (node instanceof QueryStatement) {
         if (node instanceof CompoundStatement) {
            this.rewrite(((CompoundStatement) node).getLeft(), selectScope, scope);
            this.rewrite(((CompoundStatement) node).getRight(), selectScope, scope);
         } else {
            new ScopeRewriter(this, this.errors, selectScope, scope).visit(node);
            SelectStatement select = (SelectStatement) node;
            if (select.getColumn() != null) {
               return;
            }

            // Drop ordering and grouping and select only a placeholder column.
            if (select.getOrderBy() != null && select.getOrderBy().size() > 0) {
               select.setOrderBy(new ColumnList<OrderByItem>());
            }

            if (select.getGroupBy() != null && select.getGroupBy().size() > 0) {
               select.setGroupBy(new ColumnList<SqlExpression>(), false);
            }

            select.setColumns(QueryColumn.named("#DUMMY").toList());
         }

      }
   }
}
