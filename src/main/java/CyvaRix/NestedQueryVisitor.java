package CyvaRix;

import java.util.List;

/**
 * Resolves the table and column names for a nested query.
 */
public class NestedQueryVisitor extends BaseQueryVisitor {
	/**
	 * C'tor.
	 * 
	 * @param parent
	 *           the parent visitor.
	 * @param taskErrors
	 *           the list that collects errors.
	 */
	public NestedQueryVisitor(BaseQueryVisitor parent, List<Exception> taskErrors) {
		super(parent, taskErrors);
	}

	@Override
	public void visit(Statement node, SelectScope outerScope, Scope parentScope) throws Exception {
		if (node instanceof QueryBody) {
			if (node instanceof CompoundStatement) {
				visit(((CompoundStatement)node).getFirst(), outerScope, parentScope);
				visit(((CompoundStatement)node).getSecond(), outerScope, parentScope);
			} else {
				SelectStatement query = (SelectStatement) node;
				// resolve the identifiers of the nested query with a new resolver visitor
				ResolverVisitor resolver = new ResolverVisitor(this, parent, outerScope, parentScope);
				resolver.resolve(node);
				if (outerScope == null)
					return;
				final TableRef sourceTableToJoin = query.getFrom();
				if (sourceTableToJoin == null)
					return;
				if (sourceTableToJoin.isResolved())
					return;
				//apply defaults to the source table and to each linked table
				TableRef newFrom = resolveDefaults(sourceTableToJoin, outerScope);
				ColumnLink currentLink = newFrom.getLink();
				while (currentLink != null) {
					TableRef joinedTableRef = resolveDefaults(currentLink.getTable(), outerScope);
					ColumnLink nextLink = joinedTableRef.getLink();
					if (joinedTableRef != currentLink.getTable())
						newFrom = LinkReplacer.replace(newFrom, currentLink, new ColumnLink(currentLink.getKind(), joinedTableRef, currentLink.getCondition(),
								currentLink.getColumns(), currentLink.getOptions()));
					currentLink = nextLink;
				}
				query.setFrom(newFrom);
			}
		} else if (node instanceof FromWrapper || node instanceof ExistsWrapper || node instanceof SubqueryWrapper) {
			node.setFrom(resolveDefaults(node.getFrom(), outerScope));
			QueryBody queryBody;
			if (node instanceof FromWrapper) {
				queryBody = ((FromWrapper)node).getSubquery();
			} else if (node instanceof ExistsWrapper) {
				queryBody = ((ExistsWrapper)node).getExistsQuery();
			} else {
				queryBody = ((SubqueryWrapper)node).getInnerQuery();
			}
			if (queryBody != null)
				visit(queryBody, outerScope, parentScope);
		}
	}
	
	private TableRef resolveDefaults(TableRef sourceTable, SelectScope outerScope) throws Exception {
		if (sourceTable.hasNestedTable()) {
			SelectStatement stmt = new SelectStatement(null);
			stmt.setFrom(sourceTable.getNestedTable());
			stmt.setColumns(new ColumnList<Expression>());
			visit(stmt, outerScope, Scope.of(stmt));
			if (sourceTable.getNestedTable() != stmt.getFrom())
				sourceTable = TableRef.builder(null, null, sourceTable.getTableName()).alias(sourceTable.getAlias())
					.link(sourceTable.getLink()).nestedTable(stmt.getFrom()).subquery((QueryBody) null).modifier((TableModifier) null).build();
		} else if (sourceTable.isDerived()) {
			// left unchanged
		} else if (sourceTable.getCatalog() == null || sourceTable.getSchema() == null) {
			String schema = sourceTable.getCatalog();
			String table = sourceTable.getSchema();
			if (schema == null) schema = outerScope.getDefaultCatalog();
			if (table == null) table = outerScope.getDefaultSchema();
			sourceTable = TableRef.builder(schema, table, sourceTable.getTableName()).alias(sourceTable.getAlias())
					.link(sourceTable.getLink()).build();
		}
		return sourceTable;		
		
	}
}
