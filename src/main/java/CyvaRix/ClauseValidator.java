package CyvaRix;

/**
 * Static helpers that check whether a clause references an analytic-dimension
 * column, plus small null-safe string utilities.
 */
public class ClauseValidator {

	/** Null-safe case-insensitive compare; null sorts first. */
	public static int compareIgnoreCase(String a, String b) {
		// Both null compare equal, and a null sorts before any non-null string.
		if (a == null) return (b == null) ? 0 : -1;
		if (b == null) return 1;
		return String.CASE_INSENSITIVE_ORDER.compare(a, b);
	}


	/**
	 * Case-sensitive counterpart of compareIgnoreCase, with the same null ordering.
	 */
	public static int compareExact(String a, String b) {
		if (a == null) return (b == null) ? 0 : -1;
		if (b == null) return 1;
		return a.compareTo(b);
	}


	/**
	 * Two nulls count as equal; a null never equals a non-null string.
	 */
	public static boolean equalsIgnoreCase(String a, String b) {
		return compareIgnoreCase(a, b) == 0;
	}


	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}


	/**
	 * A column counts as plain only when it names a table. The column itself must not be null.
	 */
	public static boolean isPlainColumn(QueryColumn col) {
		return col.getTableName() != null;
	}


	public static boolean contains(String[] items, String value) {
		// Matching is case-insensitive unless the three-argument form says otherwise.
		return contains(items, value, true);
	}


	public static boolean contains(String[] items, String value, boolean ignoreCase) {
		// A null array or null value never matches. Null entries in the array are skipped in both
		// modes.
		if (items == null || value == null) return false;
		for (String s : items) {
			if (ignoreCase ? equalsIgnoreCase(s, value) : (s != null && s.equals(value)))
				return true;
		}
		return false;
	}


	public static boolean isPseudoColumn(ColumnMetadata cm) {
		// A pseudo column has either flag set to "true", in any case. Null metadata is never a
		// pseudo column.
		if (cm == null) return false;
		return ClauseValidator.equalsIgnoreCase(cm.getProperty("IsPseudoColumn"), "true")
			|| ClauseValidator.equalsIgnoreCase(cm.getProperty("IsVirtualPseudoColumn"), "true");
	}


	/**
	 * Throws if {@code clause} references a column that is an analytic dimension.
	 */
	public static void validateClause(ColumnClause clause, QueryContext qctx, ClauseType clType) throws Exception {
		Statement table = qctx.getTable();
		// A clause without its own column gets one built from its name and the statement's FROM
		// source, so the metadata lookup has a table to search.
		QueryColumn column = clause.getColumn() == null ? new QueryColumn(clause.getName(), table.getFrom()) : clause.getColumn();

		// The check uses the clause's name, not the column's name.
		boolean isAnalyticDim = isAnalyticDimension(clause.getName(), column, qctx.getMetadata());
		if (isAnalyticDim) throw unsupportedError(column, clause, clType);
	}


	/**
	 * Gives the clause name shown in error text. Any value not listed gives an empty string.
	 */
	public static String clauseName(ClauseType clType) {
		switch (clType) {
			case NoTableSelectListItem: return "NoTableSelectListItem";
			case None:              return "None";
			case Where:             return "Where";
			case Join:              return "Join";
			case Grouping:          return "Grouping";
			case Having:            return "Having";
			case OrderBy:           return "OrderBy";
			case Limit:             return "Limit";
			case Offset:            return "Offset";
			case SubSelect:         return "SubSelect";
			case Union:             return "Union";
			case SelectListItem:    return "SelectListItem";
			case Full:              return "Full";
			default: return "";
		}
	}


	public static QueryException unsupportedError(QueryColumn column, ColumnClause clause, ClauseType clType) {
		return unsupportedError(column, clause, clauseName(clType));
	}


	/**
	 * The placeholders take the clause name ({0}, {4}), the column name ({1}, {3}) and the table
	 * name ({2}).
	 */
	public static QueryException unsupportedError(QueryColumn column, ColumnClause clause, String clauseName) {
		String tableName = tableNameOf(column);
		ErrorMessage msg = new ErrorMessage.Builder()
			.setCategory(ErrorCategory.SQL)
			.setCode(393220)
			.setMessage("The query cannot be supported because the {0} clause references column '{1}' in table '{2}', "
				+ "which is an analytic dimension not included in the SELECT projection. "
				+ "Evaluating this clause client-side would require adding the dimension to the projection, "
				+ "which changes the granularity of the result set returned by the server. "
				+ "To resolve this, either include '{3}' in the SELECT list or remove the {4} clause that "
				+ "references it.",
				clauseName, clause.getName(), tableName, clause.getName(), clauseName)
			.build();
		return ErrorFactory.create(msg);
	}


	/**
	 * Builds the error raised when a correlated subquery references an analytic
	 * dimension that is not in the SELECT projection.
	 *
	 * <p>Uses the same error code as the other unsupported clauses, but with an
	 * error string referencing the correlated subquery instead of the enclosing clause name.
	 */
	public static QueryException correlatedError(QueryColumn column, ColumnClause clause) {
		String tableName = tableNameOf(column);
		ErrorMessage msg = new ErrorMessage.Builder()
			.setCategory(ErrorCategory.SQL)
			.setCode(393220)
			.setMessage("The query cannot be supported because a correlated subquery clause references column '{0}' in table '{1}', "
				+ "which is an analytic dimension not included in the SELECT projection. "
				+ "Evaluating this clause client-side would require adding the dimension to the projection, "
				+ "which changes the granularity of the result set returned by the server. "
				+ "To resolve this, either include '{2}' in the SELECT list or remove the correlated subquery "
				+ "clause that references it.",
				clause.getName(), tableName, clause.getName())
			.build();
		return ErrorFactory.create(msg);
	}


	/**
	 * If formatting throws, the column's own name fills the table slot of the message.
	 */
	private static String tableNameOf(QueryColumn column) {
		try {
			return IdentifierFormatter.getInstance().format(column);
		} catch (Exception ex) {
			return column.getName();
		}
	}


	/**
	 * Does this column carry {@code other:analyticDimension = true} in its
	 * metadata? Returns false for expression and aggregate columns, and
	 * when the column metadata cannot be looked up.
	 */
	public static boolean isAnalyticDimension(String colName, QueryColumn col, MetadataSource msrc) {
		if (col == null) return false;
		// Columns without a table and columns from a VALUES-derived table are never analytic
		// dimensions.
		if (col.getTableName() == null || ValuesDerivedTableCheck.isValuesDerivedTable(col)) return false;
		ColumnMetadata match = null;
		try {
			ColumnMetadata[] all = msrc.getColumns(col.getCatalog(), col.getSchema(), col.getTableName());
			if (all == null) return false;
			for (ColumnMetadata m : all) {
				// There is no break, so when several metadata entries match the name
				// case-insensitively, the last one decides.
				if (equalsIgnoreCase(m.getName(), colName)) match = m;
			}
			if (match == null) return false;
		} catch (Exception ex) {
			// a failed lookup leaves the column treated as not an analytic dimension
		}
		// If the property is missing or cannot be read as a boolean, the result is false.
		return match != null && StringUtil.toBoolean(match.getProperty("other:analyticDimension"), false);
	}


}
