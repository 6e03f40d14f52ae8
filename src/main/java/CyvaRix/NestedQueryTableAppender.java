package CyvaRix;

import java.util.List;

final class NestedQueryTableAppender extends BaseVisitor {
   public NestedQueryTableAppender(TableResolver resolver, List<Exception> errors) {
      super(RewriteKind.AppendNestedQueryTableName, resolver, errors);
   }

   @Override
   public void visit(Statement statement, Scope scope) {
      (new TableNameAppender(null, this.errors)).apply(statement, this.resolver, scope);
   }

   // A nested select over exactly one table is not rewritten.
   @Override
   protected boolean accepts(Statement statement) {
      if (!this.isCandidate(statement)) {
         return false;
      } else {
         QueryStatement select = (QueryStatement)statement;
         if (select instanceof SelectStatement && select.getSource().isSubquery()) {
            SelectStatement selectStatement = (SelectStatement)select;
            if (selectStatement.getTables().size() == 1) {
               return false;
            }
         }

         return true;
      }
   }
}
