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
        if (!(queryTable instanceof QueryNode)) return;

        if (queryTable instanceof CompoundStatement) {
            visit(((CompoundStatement) queryTable).getLeft(), scopeId, outerTree);
            visit(((CompoundStatement) queryTable).getRight(), scopeId, outerTree);
        } else {
            SelectStatement select = (SelectStatement) queryTable;
            JoinScanner joinScanner = new JoinScanner(this, errors, scopeId, outerTree);
            joinScanner.scan(select);
            if (!JoinSupport.needsRewrite(select)) return;

            // Fold the FROM list from right to left into a single nested join.
            ColumnList columnList = select.getFromTables();
            Filter clause = queryTable.getCriteria();
            TableRef query = (TableRef) columnList.get(columnList.size() - 1);
            for (int i = columnList.size() - 1; i >= 1; i--) {
                TableRef previousQuery = (TableRef) columnList.get(i - 1);
                boolean preserveColumns = joinType == JoinType.LEFT || joinType == JoinType.RIGHT || joinType == JoinType.FULL;
                if (query.isJoin() && preserveColumns)
                    query = TableRef.from(query).build();

                query = JoinBuilder.join(previousQuery, query, joinType, false,
                                false, null);
            }

            ColumnList newList = new ColumnList<>();
            newList.add(query);
            select.setFromTables(newList);
            select.setCriteria(clause);
        }
    }
}
