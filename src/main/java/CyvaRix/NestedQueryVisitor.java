/*
 * Resolves the identifiers of nested queries and then fills in a missing catalog or schema on
 * their FROM tables from the outer scope's defaults. visit splits a compound statement into its
 * two sides and runs a SelectResolver on each plain select. When an outer scope exists and some
 * FROM table lacks a catalog or schema, visit rebuilds the FROM list through resolveDefaults,
 * which recurses into nested tables and their links.
 */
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
		if (node instanceof QueryStatement) {
			if (node instanceof CompoundStatement) {
				visit(((CompoundStatement)node).getLeft(), outerScope, parentScope);
				visit(((CompoundStatement)node).getRight(), outerScope, parentScope);
			} else {
				SelectStatement query = (SelectStatement) node;
				// resolve the identifiers of the nested query with a new resolver visitor
				SelectResolver resolver = new SelectResolver(this, errors, outerScope, parentScope);
				resolver.resolve(node);
				if (outerScope == null)
					return;
				final TableRef sourceTableToJoin = query.getFrom();
				if (sourceTableToJoin == null)
					return;
				// qualified stays true only if every FROM table has both a catalog and a schema;
				// an empty FROM list also leaves it true and skips the rewrite.
				boolean qualified = true;
				for (TableRef t : query.getFromTables())
					qualified &= t.getCatalog() != null && t.getSchema() != null;
				if (qualified)
					return;
				//apply defaults to each FROM table and to each linked table (resolveDefaults walks the joins)
				ColumnList<TableRef> from = new ColumnList<TableRef>();
				for (TableRef t : query.getFromTables())
					from.add(resolveDefaults(t, outerScope));
				query.setFromTables(from);
			}
		}
	}
	
	private TableRef resolveDefaults(TableRef sourceTable, SelectScope outerScope) throws Exception {
		// A nested table is wrapped in a throwaway select with no columns so that visit can
		// resolve it under its own scope; the reference is rebuilt only if that produced a
		// different FROM object.
		if (sourceTable.getNestedTable() != null) {
			SelectStatement stmt = new SelectStatement(null);
			stmt.setFrom(sourceTable.getNestedTable());
			stmt.setColumns(new ColumnList<Expression>());
			visit(stmt, outerScope, Scope.of(stmt));
			if (sourceTable.getNestedTable() != stmt.getFrom())
				sourceTable = TableRef.from(sourceTable).nestedTable(stmt.getFrom()).build();
			ColumnLink link = sourceTable.getLink();
			// The linked table gets the same defaults recursively, and the link is rebuilt only
			// when its table changed.
			TableRef joined = link == null ? null : resolveDefaults(link.getTable(), outerScope);
			if (link != null && joined != link.getTable())
				sourceTable = TableRef.from(sourceTable).link(new ColumnLink(link.getKind(), joined, link.getCondition(), link.getColumns())).build();
		} else if (sourceTable.isDerived()) {
			// left unchanged
		} else if (sourceTable.getCatalog() == null || sourceTable.getSchema() == null) {
			String catalog = sourceTable.getCatalog();
			String schema = sourceTable.getSchema();
			if (catalog == null) catalog = outerScope.getDefaultCatalog();
			if (schema == null) schema = outerScope.getDefaultSchema();
			// With no default at all the reference is kept; otherwise only the missing part is
			// filled, e.g. catalog C with no schema and default schema S gives C.S.
			if (catalog == null && schema == null)
				return sourceTable;
			sourceTable = TableRef.builder(catalog, schema, sourceTable.getTableName()).alias(sourceTable.getAlias())
					.link(sourceTable.getLink()).build();
		}
		return sourceTable;		
		
	}
}
