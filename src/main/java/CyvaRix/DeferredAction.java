package CyvaRix;

/**
 * Holds one deferred action. Each setter overwrites kind, so the last setter called decides the
 * action. Fields set by an earlier setter are not cleared.
 */
class DeferredAction {
	private SqlSession owner;

	private Object target;

	private int kind;

	private String schema;

	private String table;

	private String column;

	private int[] indexes;

	private int startIndex;

	private int endIndex;

	private int position;

	private String text;

	/**
	 * kind starts at 0, which is NULL_ACTION, so isEmpty is true until a setter runs.
	 */
	final int NULL_ACTION = 0;

	final int CREATE_INDEX_ACTION = 1;

	final int ALTER_INDEX_ACTION = 2;

	final int SQL_COMMAND_ACTION = 3;

	final int DROP_ACTION = 4;

	final int DROP_COLUMN_ACTION = 5;

	/**
	 * Class constructor which is referenced by its associated connection.
	 * @param owner  A reference to the associated connection.
	 */
	DeferredAction(SqlSession owner) {
		this.owner = owner;
		// owner must not be null. Its lockObject is read once here.
		this.target = owner.lockObject;
	}

	/**
	 * Records an action of kind CREATE_INDEX_ACTION.
	 */
	void setIndexed(String schema, String table, String column, int[] indexes) {
		this.kind = CREATE_INDEX_ACTION;
		this.schema = schema;
		this.table = table;
		this.column = column;
		// The array is stored as given, not copied here.
		this.indexes = indexes;
	}

	/**
	 * Records an action of kind ALTER_INDEX_ACTION.
	 */
	void setSized(String schema, String table, String column, int startIndex,
			int endIndex) {
		this.kind = ALTER_INDEX_ACTION;
		this.schema = schema;
		this.table = table;
		this.column = column;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	/**
	 * Records an action of kind SQL_COMMAND_ACTION.
	 */
	void setOrdinal(int position, String text) {
		this.kind = SQL_COMMAND_ACTION;
		this.position = position;
		this.text = text;
	}

	/**
	 * Records an action of kind DROP_ACTION.
	 */
	void setTarget(String table) {
		this.kind = DROP_ACTION;
		this.table = table;
	}

	/**
	 * Records an action of kind DROP_COLUMN_ACTION.
	 */
	void setTriple(String schema, String table, String column) {
		this.kind = DROP_COLUMN_ACTION;
		this.schema = schema;
		this.table = table;
		this.column = column;
	}

	/**
	 * This method returns true if this is a null action.
	 */
	boolean isEmpty() {
		return (kind == NULL_ACTION);
	}
}
