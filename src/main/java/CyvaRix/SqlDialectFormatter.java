package CyvaRix;

// IdentifierFormatter for a target database that writes ALTER TABLE actions and LIMIT/OFFSET its own way.
public class SqlDialectFormatter extends IdentifierFormatter {
    // ALTER TABLE with each action as formatAction writes it; a query with the limit formatLimit writes (after
    // SELECT when it is a TOP, else at the end); anything else as IdentifierFormatter writes it.
    @Override
    public String format(Object node) throws Exception {
        if (node instanceof AlterTableStatement) {
            AlterTableStatement alter = (AlterTableStatement) node;
            StringBuilder sb = new StringBuilder("ALTER TABLE ").append(super.format(alter.getTable()));
            for (int i = 0; i < alter.getActions().size(); i++) {
                sb.append(i > 0 ? "," : "").append(formatAction(alter.getActions().get(i)));
            }
            return sb.toString();
        }
        if (node instanceof QueryStatement && (((QueryStatement) node).getLimit() >= 0 || ((QueryStatement) node).getOffset() > 0)) {
            QueryStatement query = (QueryStatement) ((QueryStatement) node).clone();
            String limit = formatLimit(query.getLimit() >= 0 ? new LimitClause(query.getLimit()) : null,
                    query.getOffset() > 0 ? new LimitClause(query.getOffset()) : null).trim();
            query.setLimit(-1);
            query.setOffset(0);
            String sql = super.format(query);
            return limit.startsWith("TOP ") ? "SELECT " + limit + sql.substring("SELECT".length()) : sql + " " + limit;
        }
        return super.format(node);
    }

    // An ADD action: " ADD name TYPE(length,scale)" for each column added.
    public String formatAction(AlterTableAction action) throws Exception {
        if (action.getActionType() != AlterActionType.ADD_COLUMN) {
            throw new ConversionException(StringUtil.nameOf(this), "The action " + action.getActionType() + " can't be written.");
        }
        StringBuilder sb = new StringBuilder();
        for (Object c : action.getColumns()) {
            ColumnSpec column = (ColumnSpec) c;
            sb.append(sb.length() > 0 ? "," : "").append(" ADD ").append(format(column.name)).append(' ')
                    .append(DataTypeFormatter.format(column.dataType, column.length, column.scale));
        }
        return sb.toString();
    }

    public String formatLimit(LimitClause limit, LimitClause offset) throws Exception {
        return (limit == null ? "" : "LIMIT " + limit.getExpression().evaluate(""))
                + (offset == null ? "" : " OFFSET " + offset.getExpression().evaluate(""));
    }
}
