/*
 * Rewrites a SELECT whose FROM list holds two or more tables into one nested join of the
 * configured joinType. It recurses into both sides of compound statements and ignores statements
 * that are not queries. A folded select is then passed to the parent visitor, if there is one.
 */
package CyvaRix;

import java.util.List;

public class JoinTreeRewriter extends BaseQueryVisitor {

    private JoinType joinType;

    public JoinTreeRewriter(BaseQueryVisitor parent,
                    List<Exception> errors, JoinType joinType) {
        super(parent, errors);
        this.joinType = joinType;
    }

    @Override
    public void visit(Statement queryTable,
                    SelectScope scopeId, Scope outerTree) throws Exception {
        if (!(queryTable instanceof QueryStatement)) return;

        if (queryTable instanceof CompoundStatement) {
            visit(((CompoundStatement) queryTable).getLeft(), scopeId, outerTree);
            visit(((CompoundStatement) queryTable).getRight(), scopeId, outerTree);
        } else {
            SelectStatement select = (SelectStatement) queryTable;
            SelectResolver joinScanner = new SelectResolver(this, errors, scopeId, outerTree);
            joinScanner.resolve(select);
            // Selects with one table or none are still resolved above, but they are not folded and
            // are not passed to the parent.
            if (select.getFromTables().size() < 2) return;

            // Fold the FROM list from right to left into a single nested join.
            ColumnList columnList = select.getFromTables();
            Condition clause = queryTable.getWhere();
            TableRef query = (TableRef) columnList.get(columnList.size() - 1);
            // For FROM A, B, C the first pass joins B with C and the second joins A with that
            // result, giving A join (B join C).
            for (int i = columnList.size() - 1; i >= 1; i--) {
                TableRef previousQuery = (TableRef) columnList.get(i - 1);
                boolean preserveColumns = joinType == JoinType.LEFT || joinType == JoinType.RIGHT || joinType == JoinType.FULL;
                // For LEFT, RIGHT and FULL joins, a right side that is already a join is rebuilt
                // through TableRef.from before it is nested.
                if (query.isJoin() && preserveColumns)
                    query = TableRef.from(query).build();

                query = QueryRewriteUtil.join(previousQuery, query, joinType, false,
                                false, null);
            }

            ColumnList newList = new ColumnList<>();
            newList.add(query);
            select.setFromTables(newList);
            select.setWhere(clause);
            // the parent places the join conditions
            if (parent != null)
                parent.visit(select, scopeId, outerTree);
        }
    }
}
