package CyvaRix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class ClauseCollector implements PushdownAnalysis {
   private SupportLevel state;
   Hashtable<ClauseType, List<Object>> clauses;

   public ClauseCollector(ParsedQuery query) {
      this.state = SupportLevel.Partial;
      this.clauses = new Hashtable();
      this.collectClauses(query);
   }

   @Override
   public SupportLevel getState() {
      return this.state;
   }

   @Override
   public List<Object> getLeftovers() {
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

   private void collectClauses(ParsedQuery query) {
      TableExpression tableExpr = query.getTableExpression();
      if (query != null && tableExpr.getStatement() != null) {
         QueryStatement select = tableExpr.getStatement();
         if (select instanceof CompoundStatement) {
            this.setState(SupportLevel.None);
            this.addClause((Object) null, ClauseType.Union);
         } else if (select instanceof SelectStatement) {
            for (QueryColumn col : ((SelectStatement) select).getColumns()) {
               if (!this.isSimpleSelect(col)) {
                  this.setState(SupportLevel.None);
                  this.addClause(col, ClauseType.SubSelect);
               }
            }
         } else if (!this.isSimpleSelect(select.getColumn())) {
            this.setState(SupportLevel.None);
            this.addClause(select.getColumn(), ClauseType.SubSelect);
         }

         for (JoinClause join : select.getJoins()) {
            this.setState(SupportLevel.None);
            this.addClause(join, ClauseType.Join);
         }

         if (select.getWhere() != null && !this.isPushable(select.getWhere())) {
            this.setState(SupportLevel.None);
            this.addClause((Object) null, ClauseType.Where);
         }

         if (select.getGroupBy() != null) {
            for (SqlExpression item : select.getGroupBy()) {
               this.setState(SupportLevel.None);
               this.addClause(item, ClauseType.Grouping);
            }
         }

         if (select instanceof SelectStatement && ((SelectStatement) select).getHaving() != null) {
            this.setState(SupportLevel.None);
            this.addClause((Object) null, ClauseType.Having);
         }

         if (select.getOrderBy() != null) {
            for (OrderByItem orderItem : select.getOrderBy()) {
               this.setState(SupportLevel.None);
               this.addClause(orderItem, ClauseType.OrderBy);
            }
         }

         if (select.getLimit() != null) {
            this.setState(SupportLevel.None);
            this.addClause(select.getLimit(), ClauseType.Limit);
         }

         if (select.getOffset() != null) {
            this.setState(SupportLevel.None);
            this.addClause(select.getOffset(), ClauseType.Offset);
         }
      }
   }

   private boolean isSimpleSelect(QueryColumn col) {
      if (col.isSubSelect()) {
         return false;
      } else {
         return !col.isAggregate();
      }
   }

   private boolean isPushable(Condition condition) {
      if (condition instanceof LogicalCondition) {
         LogicalCondition op = (LogicalCondition) condition;
         SqlExpression left = op.getLeft();
         if (left instanceof Condition && !this.isPushable((Condition) left)) {
            return false;
         }

         SqlExpression right = op.getRight();
         if (right instanceof Condition && !this.isPushable((Condition) right)) {
            return false;
         }
      } else if (condition instanceof Comparison) {
         Comparison comparison = (Comparison) condition;
         if (ComparisonOperator.IN == comparison.getOperator()) {
            SqlExpression obj = comparison.getRight();
            if (!(obj instanceof ValueList) && !(obj instanceof ParameterMarker)) {
               this.addClause(comparison, ClauseType.Where);
               return false;
            }

            return true;
         }

         if (ComparisonOperator.EQUAL != comparison.getOperator() && ComparisonOperator.LIKE != comparison.getOperator() && !"PREDICT TRUE".equals(comparison.getOperatorName())) {
            return false;
         }
      }

      return true;
   }

   // The level only goes down: None is never raised, Partial never becomes Complete.
   private void setState(SupportLevel s) {
      if (s == SupportLevel.Partial) {
         if (this.state == SupportLevel.None) {
            return;
         }
      } else if (s == SupportLevel.Complete && (this.state == SupportLevel.None || this.state == SupportLevel.Partial)) {
         return;
      }

      this.state = s;
   }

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
