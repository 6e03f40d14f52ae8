/*
 * Visitor for the AppendNestedQueryTableName clause. For each statement it accepts, it runs a
 * `TableNameAppender` with this visitor's scope and its shared error list.
 */
package CyvaRix;

import java.util.List;

final class NestedQueryTableAppender extends BaseVisitor {
   public NestedQueryTableAppender(SelectScope resolver, List<Exception> errors) {
      super(ClauseKind.AppendNestedQueryTableName, resolver, errors);
   }

   /**
    * A new appender is created on every visit but shares `errors`, so all problems collect in one
    * list.
    */
   @Override
   public void visit(Statement statement, Scope scope) {
      (new TableNameAppender(null, this.errors)).traverse(statement, this.selectScope, scope);
   }

   // A nested select over exactly one table is not rewritten.
   @Override
   protected boolean accepts(Statement statement) {
      if (!this.isApplicable(statement)) {
         return false;
      } else {
         QueryStatement select = (QueryStatement)statement;
         // Rejection needs all three: a `SelectStatement`, a derived FROM, and a single
         // from-table. Every other applicable statement is accepted.
         if (select instanceof SelectStatement && select.getFrom() != null && select.getFrom().isDerived()) {
            SelectStatement selectStatement = (SelectStatement)select;
            if (selectStatement.getFromTables().size() == 1) {
               return false;
            }
         }

         return true;
      }
   }
}
