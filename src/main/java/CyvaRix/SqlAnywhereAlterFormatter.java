package CyvaRix;

class SqlAnywhereAlterFormatter extends SqlDialectFormatter {

	/**
	 * Identifiers are wrapped in [ ]; each name is escaped with this format before quoting.
	 */
	public static final QuoteFormat identifierQuoter = new QuoteFormat("[%s]", "?", false, true, false, false, false);
	
	/**
	 * Returns a correctly formatted SQL string for the given action.
	 * @method formatAction
	 * @param action - The action to format.
	 * @return The text form of the action.
	 */
	@Override
	public String formatAction(AlterTableAction action) throws Exception {
		if (action instanceof AlterTableAction) {
			AlterTableAction alterAction = action;
			AlterActionType type = alterAction.getActionType();
			ColumnList<?> columns = action.getColumns();
			// ALTER and DROP take exactly one column; any other count throws ConversionException.
			if (alterAction.getActionType() == AlterActionType.ALTER_COLUMN) {
				if (columns.size() == 1) {
					StringBuffer alterString = new StringBuffer();
					alterString.append(" ALTER");
					ColumnSpec column = (ColumnSpec)columns.get(0);
					alterString.append(" " + identifierQuoter.quote(IdentifierUtil.escape(column.name, identifierQuoter)));
					alterString.append(" " + DataTypeFormatter.format(column.dataType, column.length, column.scale));
					return alterString.toString();					
				}
				else {
					throw new ConversionException(
							"SQLAnywhere", 
							"Alter column action must have one column definition."
					);
				}
			}
			else if (type == AlterActionType.DROP_COLUMN) {
				if (columns.size() == 1) {
					StringBuffer alterString = new StringBuffer();
					alterString.append(" DROP");
					ColumnSpec column = (ColumnSpec)columns.get(0);
					alterString.append(" " + identifierQuoter.quote(IdentifierUtil.escape(column.name, identifierQuoter)));
					return alterString.toString();										
				}
				else {
					throw new ConversionException(
							"SQLAnywhere", 
							"Drop column action must have one column definition."
					);					
				}
			}
			else if (type == AlterActionType.RENAME_TABLE) {
				// An action of this type must be a RenameTableAction, or the cast throws.
				RenameTableAction rename = (RenameTableAction)alterAction;
				StringBuffer alterString = new StringBuffer();
				alterString.append(" RENAME ");
				alterString.append(formatTableName(rename.getTable()));
				return alterString.toString();						
			}
			else if (type == AlterActionType.RENAME_COLUMN) {
				RenameColumnAction columnRename = (RenameColumnAction)alterAction;
				StringBuffer alterString = new StringBuffer();
				alterString.append(" RENAME");
				alterString.append(" " + 
						identifierQuoter.quote(IdentifierUtil.escape(
								columnRename.getOldColumn().getName(), identifierQuoter))
					);
				alterString.append(" TO " + 
						identifierQuoter.quote(IdentifierUtil.escape(
								columnRename.getNewColumn().getName(), identifierQuoter))
					);
				return alterString.toString();	
			}
		}
		// Action types not handled above fall through to the base formatter.
		return super.formatAction(action);
	}
	
	/**
	 * Returns a correctly formatted SQL TOP clause for the given limit.
	 * @method formatLimit
	 * @param limit - The limit definition.
	 * @param offset - The offset definition.
	 * @return The text form of the limit.
	 */
	@Override
	public String formatLimit(LimitClause limit, LimitClause offset) throws Exception
	{
		StringBuilder sb = new StringBuilder();

		// If both limit and offset are null, an empty string is returned.
		if (limit != null || offset != null) {
			// Offset without limit gives TOP ALL.
			sb.append("TOP ").append(limit != null ? limit.getExpression().evaluate("") : "ALL");
			if (offset != null) {
				// START AT is one-based, so offset 10 becomes START AT 11. A non-numeric or zero
				// offset adds no START AT.
				int offsetValue = StringUtil.toInt(offset.getExpression().evaluate(""), 0);
				if (offsetValue > 0) {
					sb.append(" START AT ").append(offsetValue + 1).append(" ");
				}
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns a correctly formatted SQL string for the given table reference.
	 * @method formatTableName
	 * @param table - The table reference for the rename.
	 * @return The text form of the table definition.
	 */
	private String formatTableName(TableRef table) throws Exception {
		// The table name uses the same bracket quoting as the column names.
		IdentifierFormatter formatter = IdentifierFormatter.newInstance();
		formatter.setQuoteFormat(identifierQuoter);
		return formatter.format(table);
	}	
}
