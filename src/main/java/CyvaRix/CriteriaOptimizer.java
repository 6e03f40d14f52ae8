/*
 * Simplifies the WHERE clause of each SELECT by dropping range comparisons that another comparison
 * on the same column makes redundant. visit walks compound statements down to each SELECT and
 * resolves it. It gives up unless the clause is a tree of only AND or only OR nodes whose leaves
 * are all comparisons. It then runs collectCriteria twice, once for greater-than operators with
 * BiggerCriteriaComparator and once for less-than operators with SmallerCriteriaComparator, and
 * rebuilds the clause from the surviving entries with combineCriteria. The field current holds the
 * SELECT being optimized and must be set before collectCriteria runs, because resolveColumnIndex
 * reads its FROM table.
 */
package CyvaRix;

import java.util.ArrayList;
import java.util.List;

/**
 * This optimization rule visits each query and combines the redundant
 * range criteria of its WHERE clause.
 * 
 */
public class CriteriaOptimizer extends BaseQueryVisitor {
    /** The table object. */
    private final Statement table;

    /** The SELECT whose criteria are combined. */
    private SelectStatement current;

    /**
     * Creates a CriteriaOptimizer object.
     * 
     * @param parent the parent visitor.
     * @param exps the list of exceptions.
     * @param table the table object.
     */
    public CriteriaOptimizer(BaseQueryVisitor parent, List<Exception> exps, Statement table) {
        super(parent, exps);
        this.table = table;
    }

    /**
     * {@inheritDoc} Visits both sides of a compound statement and combines
     * the criteria of a select statement.
     */
    @Override
    public void visit(Statement node, SelectScope tableResolver, Scope s) throws Exception {
        // Statements that are not queries are left untouched and produce no error.
        if (!(node instanceof QueryStatement)) {
            return;
        }

        // Each branch of a compound statement is optimized on its own with the same scopes, so
        // current ends up pointing at whichever SELECT was visited last.
        if (node instanceof CompoundStatement) {
            CompoundStatement union = (CompoundStatement) node;
            visit(union.getLeft(), tableResolver, s);
            visit(union.getRight(), tableResolver, s);
        } else {
            SelectStatement query = (SelectStatement) node;
            // Resolution runs before any rewriting, and current is assigned right after so that
            // resolveColumnIndex can find this query's FROM table while collectCriteria runs.
            new SelectResolver(this, errors, tableResolver, s).resolve(query);
            current = query;

            // Only optimize if the structure is flatten.
            Condition where = query.getWhere();
            // A bare comparison has nothing to merge with, so it is kept as is.
            if (where instanceof ComparisonExpression) {
                // don't optimize when only one criterion
                return;
            }
            if (where == null) {
                return;
            }

            // A clause mixing AND and OR, e.g. a > 1 AND (b < 2 OR c = 3), matches neither check
            // and stays Unknown, which ends the optimization below.
            LogicalOperator logicalOp = LogicalOperator.Unknown;
            if (hasOnlyOperator(where, LogicalOperator.And)) {
                logicalOp = LogicalOperator.And;
            } else if (hasOnlyOperator(where, LogicalOperator.Or)) {
                logicalOp = LogicalOperator.Or;
            }

            // collectCriteria records only comparison leaves, so any other kind of leaf would
            // vanish when the clause is rebuilt; this check prevents that.
            if (logicalOp == LogicalOperator.Unknown || !hasOnlyComparisons(where)) {
                return;
            }

            // Now optimize the bigger and smaller criteria.
            ArrayList list = new ArrayList();
            ArrayList ops = new ArrayList();
            ops.add(ComparisonOperator.BIGGER);
            ops.add(ComparisonOperator.BIGGER_EQUAL);
            boolean modified = false;
            // The clause is rebuilt only when at least one pair was actually compared, and the
            // rebuilt condition then feeds the second pass.
            if (collectCriteria(where, ops, new BiggerCriteriaComparator(),
                    list, logicalOp, tableResolver, s)) {
                modified = true;
                where = combineCriteria(list, logicalOp);
            }

            // Both lists are reused, so they are emptied before the second pass collects from the
            // possibly rebuilt where.
            list.clear();
            ops.clear();
            // Second pass: the same merging for < and <= using SmallerCriteriaComparator.
            ops.add(ComparisonOperator.SMALLER);
            ops.add(ComparisonOperator.SMALLER_EQUAL);
            if (collectCriteria(where, ops, new SmallerCriteriaComparator(),
                    list, logicalOp, tableResolver, s)) {
                modified = true;
                where = combineCriteria(list, logicalOp);
            }

            // The query is written back only when a pass rebuilt the clause; otherwise the
            // original condition object stays in place.
            if (modified) {
                query.setWhere(where);
            }
        }
    }

    /**
     * Returns true if every leaf of the expression is a comparison.
     */
    private boolean hasOnlyComparisons(Expression expr) {
        if (expr instanceof LogicalCondition) {
            LogicalCondition binOp = (LogicalCondition) expr;
            // The && short-circuits, so the walk stops at the first leaf that is not a comparison.
            return hasOnlyComparisons(binOp.getLeft()) && hasOnlyComparisons(binOp.getRight());
        }
        return expr instanceof ComparisonExpression;
    }

    /**
     * Returns true if the expression only combines criteria with the given
     * logical operator.
     */
    private boolean hasOnlyOperator(Condition expr, LogicalOperator op) {
        // A node that is not a LogicalCondition returns true, so a single comparison passes for
        // either operator. Example: (a>1 AND b>2) OR c>3 fails for And at the root and fails for
        // Or at its left child.
        if (expr instanceof LogicalCondition) {
            LogicalCondition binOp = (LogicalCondition) expr;
            if (op != binOp.getOperator()) {
                return false;
            }

            Expression left = binOp.getLeft();
            // Operands that are not Conditions are not inspected and do not affect the result.
            if (left instanceof Condition) {
                if (!hasOnlyOperator((Condition) left, op)) {
                    return false;
                }
            }
            Expression right = binOp.getRight();
            if (right instanceof Condition) {
                if (!hasOnlyOperator((Condition) right, op)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Collects all of the specific criteria together, optimizing them
     * if possible.
     */
    private boolean collectCriteria(Expression where, ArrayList<ComparisonOperator> ops, CriteriaComparator comparator,
            ArrayList<CriteriaEntry> criteria, LogicalOperator logicalOp,
            SelectScope tableResolver, Scope s) {
        // only accept col op lit & col is column, lit is literal
        if (where instanceof ComparisonExpression) {
            ComparisonExpression criterion = (ComparisonExpression) where;
            ComparisonOperator operator = criterion.getOperator();
            String columnName = null;
            boolean leaf = true;
            boolean found = false;
            CriteriaEntry entry = null;
            // Only the shape column op value, with an operator from ops, is a candidate: c > 5
            // qualifies in the first pass, while 5 < c does not because its left side is not a
            // ColumnReference.
            if (containsOperator(operator, ops)
                    && criterion.getLeft() instanceof ColumnReference) {
                columnName = ((ColumnReference) criterion.getLeft()).getColumnName();
                Expression expr = criterion.getRight();
                // A right side that is not a constant literal, such as another column, is recorded
                // with the merged flag false, so it is kept but never compared.
                if (!(expr instanceof Literal) || !expr.isConstant()) {
                    entry = new CriteriaEntry(criterion, columnName, false);
                } else {
                    entry = new CriteriaEntry(criterion, columnName, true);
                    // compare with the criteria
                    for (int i = criteria.size() - 1; i >= 0; i--) {
                        CriteriaEntry item = (CriteriaEntry) criteria.get(i);
                        if (!item.isMerged()
                                || !StringUtil.equalsIgnoreCase(columnName, item.getColumnName())
                                || !containsOperator(item.getCriterion().getOperator(),
                                        ops)) {
                            continue;
                        } else {
                            try {
                                // isSubsumed(new, old) returning true means the new criterion
                                // replaces the old one: the old entry is removed and the new one
                                // is added below. False means the old one already covers it, so
                                // the new one is dropped. Example: a > 5 AND a > 10 compares
                                // GREATER, returns true, and only a > 10 remains.
                                if (comparator.isSubsumed(criterion,
                                        item.getCriterion(),
                                        resolveColumnIndex(columnName, tableResolver, s),
                                        logicalOp)) {
                                    criteria.remove(i);
                                    leaf = true;
                                } else {
                                    leaf = false;
                                }
                                found = true;
                                break;
                            } catch (Exception exp) {
                                // A failed comparison, when the values can't be ordered or the
                                // column is missing from the metadata, skips that entry and keeps
                                // scanning older ones.
                                continue;
                            }
                        }
                    }
                }
            }

            // Comparisons whose operator is outside ops, or whose left side is not a column, reach
            // here with entry null and are recorded unmerged so they survive the rebuild; their
            // columnName may be null.
            if (leaf) {
                if (entry != null) {
                    criteria.add(entry);
                } else {
                    criteria.add(new CriteriaEntry(criterion, columnName, false));
                }
            }
            // found reports whether this leaf was compared successfully, which is what tells visit
            // to rebuild the clause.
            return found;
        } else if (where instanceof LogicalCondition) {
            LogicalCondition binOp = (LogicalCondition) where;
            boolean left = collectCriteria(binOp.getLeft(), ops, comparator, criteria, logicalOp, tableResolver, s);
            boolean right = collectCriteria(binOp.getRight(), ops, comparator, criteria, logicalOp, tableResolver, s);
            // Both sides are visited without short-circuit, left before right, so criteria keeps
            // the clause's left-to-right order and each later criterion is compared against
            // earlier ones.
            return left || right;
        }
        return false;
    }

    /**
     * Maps a column name to its zero-based position in the FROM table by matching metadata names,
     * ignoring case; a column with metadata position 3 yields index 2.
     */
    private int resolveColumnIndex(String column, SelectScope tableResolver, Scope s) throws Exception {
        //resolve column index
        TableRef tableRef = current.getFrom();
        String tableAlias = tableRef.getAlias();
        // Virtual tables get the fixed value -99 with no metadata lookup.
        if (ScopeUtil.isVirtual(tableAlias, s)) {
            return -99;
        }

        ColumnMetadata[] columnMetas = tableResolver.getColumns(tableRef.getCatalog(),
                tableRef.getSchema(),
                tableRef.getTableName());
        for (int i = 0; i < columnMetas.length; i++) {
            ColumnMetadata columnMeta = columnMetas[i];
            if (StringUtil.equalsIgnoreCase(column, columnMeta.getName())) {
                return columnMeta.position - 1;
            }
        }

        // collectCriteria catches this error and treats the pair as not comparable.
        throw ErrorFactory.create(new ErrorMessage("The column meta is not found!"));
    }

    /**
     * Returns true if the given operator is in the given list.
     */
    private boolean containsOperator(ComparisonOperator op, ArrayList<ComparisonOperator> ops) {
        for (int i = 0; i < ops.size(); i++) {
            if (op == ops.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Combines the given criteria using the given logicalOp.
     */
    private Condition combineCriteria(ArrayList<CriteriaEntry> criteria, LogicalOperator logicalOp) {
        // Takes the expressions in collection order and hands them to ColumnCollector.combine with
        // the single operator that visit found.
        List list = new ArrayList();
        for (int i = 0; i < criteria.size(); i++) {
            list.add(((CriteriaEntry) criteria.get(i)).getCriterion());
        }
        return ColumnCollector.combine(list, logicalOp);
    }

    /**
     * A collected criterion together with its column name.
     */
    class CriteriaEntry {

        /** The criterion. */
        private ComparisonExpression criterion;

        /** The column name. */
        private String columnName;

        /** The mark. */
        private boolean isMerged;

        /**
         * Creates a CriteriaEntry object.
         * 
         * @param criterion the criterion.
         * @param name the name.
         * @param merged whether or not to merge.
         */
        public CriteriaEntry(ComparisonExpression criterion, String name, boolean merged) {
            // merged is true only for criteria whose right side is a constant literal, and
            // collectCriteria compares only those.
            this.criterion = criterion;
            columnName = name;
            isMerged = merged;
        }

        /**
         * Gets the criteria.
         * 
         * @return the criteria.
         */
        public ComparisonExpression getCriterion() {
            return criterion;
        }

        /**
         * Gets the column name.
         * 
         * @return the column name.
         */
        public String getColumnName() {
            return columnName;
        }

        /**
         * Whether or not this object has been marked.
         * 
         * @return true if marked; false otherwise.
         */
        public boolean isMerged() {
            return isMerged;
        }
    }

    /**
     * This class compares the bigger criteria and judges whether the new one
     * is subsumed by the original one.
     *
     */
    class BiggerCriteriaComparator extends CriteriaComparator {

        /**
         * Creates a BiggerCriteriaComparator object.
         */
        public BiggerCriteriaComparator() {
            hasDeletingRule = true;
            hasMergingRule = true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isSubsumed(ComparisonExpression originCriterion,
                ComparisonExpression destCriterion,
                int index,
                LogicalOperator logicalOp) throws Exception {

            CriteriaComparator.Comparison result = CriteriaComparator.Comparison.NOT_COMPARABLE;

            // Compare the value.
            result = compareValues(
                    originCriterion.getRight(),
                    destCriterion.getRight(), index);

            // This throw is caught in collectCriteria, so when the values can't be ordered both
            // criteria are kept.
            if (result == CriteriaComparator.Comparison.NOT_COMPARABLE) {
                throw ErrorFactory.create(new ErrorMessage("The criteria can't be compared!"));
            }

            // Under AND the tighter lower bound wins. A larger new value replaces the old one, and
            // on equal values a > v replaces a >= v, since a > 5 AND a >= 5 equals a > 5. In every
            // other case, such as a smaller new value or the same operator with an equal value,
            // the new criterion is dropped.
            if (logicalOp == LogicalOperator.And) {

                if (result == CriteriaComparator.Comparison.GREATER) {
                    return true;
                } else if (result == CriteriaComparator.Comparison.EQUAL) {

                    ComparisonOperator op1 = originCriterion.getOperator();
                    ComparisonOperator op2 = destCriterion.getOperator();
                    if (op1 == ComparisonOperator.BIGGER &&
                            op2 == ComparisonOperator.BIGGER_EQUAL) {
                        return true;
                    } else if (op1 == ComparisonOperator.BIGGER_EQUAL &&
                            op2 == ComparisonOperator.BIGGER) {
                        return false;
                    }
                    return false;
                } else {
                    return false;
                }
            } else if (logicalOp == LogicalOperator.Or) {

                // Under OR the looser lower bound wins. A smaller new value replaces the old one,
                // and on equal values a >= v replaces a > v. Example: a > 10 OR a > 5 keeps only a
                // > 5.
                if (result == CriteriaComparator.Comparison.GREATER) {
                    return false;
                } else if (result == CriteriaComparator.Comparison.EQUAL) {

                    ComparisonOperator op1 = originCriterion.getOperator();
                    ComparisonOperator op2 = destCriterion.getOperator();

                    if (op1 == ComparisonOperator.BIGGER &&
                            op2 == ComparisonOperator.BIGGER_EQUAL) {

                        return false;
                    } else if (op1 == ComparisonOperator.BIGGER_EQUAL &&
                            op2 == ComparisonOperator.BIGGER) {

                        return true;
                    }
                    return false;
                } else {
                    return true;
                }
            } else {
                throw ErrorFactory.create(new ErrorMessage("Not Supported!"));
            }
        }
    }

    /**
     * This class compares the smaller criteria and judges whether the new one
     * is subsumed by the original one.
     * 
     */
    class SmallerCriteriaComparator extends CriteriaComparator {

        /**
         * Creates a SmallerCriteriaComparator object.
         */
        public SmallerCriteriaComparator() {
            hasDeletingRule = true;
            hasMergingRule = true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isSubsumed(ComparisonExpression originCriterion,
                ComparisonExpression destCriterion,
                int index,
                LogicalOperator logicalOp) throws Exception {

            CriteriaComparator.Comparison result = CriteriaComparator.Comparison.NOT_COMPARABLE;

            // Compare the value.
            result = compareValues(
                    originCriterion.getRight(),
                    destCriterion.getRight(), index);

            if (result == CriteriaComparator.Comparison.NOT_COMPARABLE) {
                throw ErrorFactory.create(new ErrorMessage("The criteria can't be compared!"));
            }

            // Under AND the tighter upper bound wins. Any result other than GREATER or EQUAL
            // replaces the old criterion, and on equal values a < v replaces a <= v. Example: a <
            // 10 AND a < 5 keeps only a < 5.
            if (logicalOp == LogicalOperator.And) {

                if (result == CriteriaComparator.Comparison.GREATER) {
                    return false;
                } else if (result == CriteriaComparator.Comparison.EQUAL) {

                    ComparisonOperator op1 = originCriterion.getOperator();
                    ComparisonOperator op2 = destCriterion.getOperator();
                    if (op1 == ComparisonOperator.SMALLER &&
                            op2 == ComparisonOperator.SMALLER_EQUAL) {

                        return true;
                    } else if (op1 == ComparisonOperator.SMALLER_EQUAL &&
                            op2 == ComparisonOperator.SMALLER) {

                        return false;
                    }
                    return false;

                } else {
                    return true;
                }
            } else if (logicalOp == LogicalOperator.Or) {

                // Under OR the looser upper bound wins. A greater new value replaces the old one,
                // and on equal values a <= v replaces a < v.
                if (result == CriteriaComparator.Comparison.GREATER) {
                    return true;
                } else if (result == CriteriaComparator.Comparison.EQUAL) {

                    ComparisonOperator op1 = originCriterion.getOperator();
                    ComparisonOperator op2 = destCriterion.getOperator();
                    if (op1 == ComparisonOperator.SMALLER &&
                            op2 == ComparisonOperator.SMALLER_EQUAL) {

                        return false;
                    } else if (op1 == ComparisonOperator.SMALLER_EQUAL &&
                            op2 == ComparisonOperator.SMALLER) {

                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            } else {
                throw ErrorFactory.create(new ErrorMessage("Not Supported!"));
            }
        }
    }
}
