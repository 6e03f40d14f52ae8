package CyvaRix;

/**
 * Analysis node used in conversion reports.
 */
class QueryErrorNode {
	private int level;
	private String detail;
	private Statement query;
	private QueryErrorNode parent;

	public QueryErrorNode(Statement query, String message, int level) {
		// A root node has no parent; child() builds the deeper levels.
		this(query, message, (QueryErrorNode)null, level);
	}


	private QueryErrorNode(Statement query, String message, QueryErrorNode parent, int level) {
		this.query = query;
		this.detail = message;
		this.parent = parent;
		this.level = level;
	}


	/**
	 * Get the conversion level at this node.
	 * @return Return the conversion level for this node.
	 */
	public int getLevel() {
		return level;
	}


	/**
	 * Get the conversion level name at this node.
	 * @return Return the conversion level name for this node.
	 */
	public String getLevelName() {
		return StringUtil.describeCode(level);
	}


	/**
	 * Get a child node for the specified subtable.
	 * @param subtable - The concrete table to attach.
	 * @param message - A detail error message, if any.
	 * @param level - The conversion level for the subtable.
	 * @return Return a node representing the subtable.
	 */
	public QueryErrorNode child(Statement subtable, String message, int level) {
		// The new node links back to this one, so getParent() walks up toward the root.
		return new QueryErrorNode(subtable, message, this, level);
	}


	/**
	 * Get the parent node, if any, otherwise null.
	 * @return Return nullable parent node.
	 */
	public QueryErrorNode getParent() {
		return parent;
	}


	/** @see Object#toString() */
	@Override
	public String toString() {
		// Output has the form "<level name>: [detail]\r\n\t(query): <query>". A blank detail or
		// blank query text leaves its part out.
		String s = query != null ? query.toString() : "";
		String r = getLevelName();
		if (!StringUtil.isBlank(detail)) {
			r += ": [" + detail + "]";
		}
		if (!StringUtil.isBlank(s)) {
			r += "\r\n\t(query): " + s;
		}
		return r;
	}
}
