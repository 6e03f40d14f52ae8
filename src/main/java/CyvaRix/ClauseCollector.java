/*
 * Walks a parsed query and records each clause that stops it from being handed on as it is. The
 * push level starts at Partial and drops to None at the first such clause. Each blocking clause is
 * filed under its ClauseType, and the list for a type exists even when no object was added to it.
 * UNION, non-simple columns, joins, unpushable WHERE parts, GROUP BY, HAVING, ORDER BY, LIMIT and
 * OFFSET all count. All the work happens in the constructor, so the getters only read the result.
 */
package CyvaRix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class ClauseCollector implements PushdownAnalysis {
   private PushLevel state;
   /**
    * The list for a key may be empty: Union, Where and Having are registered with a null clause
    * only to mark that the type occurred.
    */
   Hashtable<ClauseType, List<Object>> clauses;

   public ClauseCollector(QueryNode query) {
      this.state = PushLevel.Partial;
      this.clauses = new Hashtable();
      this.collectClauses(query);
   }

   @Override
   public PushLevel getState() {
      return this.state;
   }

   @Override
   public List<Object> getLeftovers() {
      // Always null here; only the state and the clause map are produced.
      return null;
   }

   @Override
   public Hashtable<Object, Object> getProperties() {
      return null;
   }

   @Override
   public Hashtable<ClauseType, List<Object>> getClauses() {
      return this.clauses;
   }

   private void collectClauses(QueryNode query) {
      // With no query or no select, nothing is recorded and the state stays Partial.
      if (query != null && query.getSelect() != null) {
         QueryStatement select = query.getSelect();
         if (select instanceof CompoundStatement) {
            this.setState(PushLevel.None);
            // A compound select is recorded without its parts.
            this.addClause((Object) null, ClauseType.Union);
         } else if (select instanceof SelectStatement) {
            for (Expression col : ((SelectStatement) select).getColumns()) {
               if (!this.isSimpleSelect(col)) {
                  this.setState(PushLevel.None);
                  this.addClause(col, ClauseType.SubSelect);
               }
            }
         }

         // This check and the later WHERE, ORDER BY, LIMIT and OFFSET checks also run for a
         // compound select.
         if (select.getFrom() != null && select.getFrom().isJoin()) {
            this.setState(PushLevel.None);
            this.addClause(select.getFrom(), ClauseType.Join);
         }

         // isPushable can itself add individual IN comparisons under Where, and this line then
         // makes sure the Where key exists.
         if (select.getWhere() != null && !this.isPushable(select.getWhere())) {
            this.setState(PushLevel.None);
            this.addClause((Object) null, ClauseType.Where);
         }

         if (select instanceof SelectStatement) {
            for (Expression item : ((SelectStatement) select).getGroupBy()) {
               this.setState(PushLevel.None);
               this.addClause(item, ClauseType.Grouping);
            }
         }

         if (select instanceof SelectStatement && ((SelectStatement) select).getHaving() != null) {
            this.setState(PushLevel.None);
            this.addClause((Object) null, ClauseType.Having);
         }

         if (select.getOrderBy() != null) {
            for (OrderByItem orderItem : select.getOrderBy()) {
               this.setState(PushLevel.None);
               this.addClause(orderItem, ClauseType.OrderBy);
            }
         }

         // A limit of 0 counts, since only negative values are skipped, while an offset counts
         // only when it is above 0.
         if (select.getLimit() >= 0) {
            this.setState(PushLevel.None);
            this.addClause(select.getLimit(), ClauseType.Limit);
         }

         if (select.getOffset() > 0) {
            this.setState(PushLevel.None);
            this.addClause(select.getOffset(), ClauseType.Offset);
         }
      }
   }

   /**
    * A DelegatingNode column is never simple, and any other column is simple unless it contains an
    * aggregate.
    */
   private boolean isSimpleSelect(Expression col) {
      if (col instanceof DelegatingNode) {
         return false;
      } else {
         return !ProjectionUtil.containsAggregate(new ColumnList<Expression>(java.util.List.of(col)));
      }
   }

   /**
    * Logical conditions are checked left side first and stop at the first failure, so IN
    * comparisons on the right side are not recorded after the left side fails. Condition types
    * other than logical and comparison count as pushable.
    */
   private boolean isPushable(Condition condition) {
      if (condition instanceof LogicalCondition) {
         LogicalCondition op = (LogicalCondition) condition;
         Expression left = op.getLeft();
         if (left instanceof Condition && !this.isPushable((Condition) left)) {
            return false;
         }

         Expression right = op.getRight();
         if (right instanceof Condition && !this.isPushable((Condition) right)) {
            return false;
         }
      } else if (condition instanceof ComparisonExpression) {
         ComparisonExpression comparison = (ComparisonExpression) condition;
         // IN is pushable only against a literal value list or a parameter marker. Any other right
         // side, such as a subquery, is recorded under Where.
         if (ComparisonOperator.IN == comparison.getOperator()) {
            Expression obj = comparison.getRight();
            if (!(obj instanceof ValueList) && !(obj instanceof ParameterMarker)) {
               this.addClause(comparison, ClauseType.Where);
               return false;
            }

            return true;
         }

         // Apart from IN, only EQUAL, LIKE and an operator whose SQL is "PREDICT TRUE" are
         // pushable. For example, a > 5 makes the WHERE clause unpushable.
         if (ComparisonOperator.EQUAL != comparison.getOperator() && ComparisonOperator.LIKE != comparison.getOperator() && !"PREDICT TRUE".equals(comparison.getOperator().getSql())) {
            return false;
         }
      }

      return true;
   }

   // The level only goes down: None is never raised, Partial never becomes Complete.
   private void setState(PushLevel s) {
      if (s == PushLevel.Partial) {
         if (this.state == PushLevel.None) {
            return;
         }
      } else if (s == PushLevel.Complete && (this.state == PushLevel.None || this.state == PushLevel.Partial)) {
         return;
      }

      this.state = s;
   }

   /**
    * Creates the list for the type on first use. A null clause only makes sure the key exists.
    */
   private void addClause(Object clause, ClauseType clauseType) {
      Object clauseList;
      if (!this.clauses.containsKey(clauseType)) {
         clauseList = new ArrayList();
         this.clauses.put(clauseType, (List) clauseList);
      } else {
         clauseList = (List) this.clauses.get(clauseType);
      }

      if (clause != null) {
         ((List) clauseList).add(clause);
      }

   }
}
