package CyvaRix;

/** Maps a {@link Statement} to its associated metadata. */
public final class Scope {
	/**
	 * A scope does not change after it is built; meta is the statement's column list taken at
	 * creation.
	 */
	private final Statement root;
	private final ColumnList<Expression> meta;
	private final Scope parent;

	/**
	 * Fields are copied from the builder, so later builder changes do not affect this scope.
	 */
	private Scope(Builder builder) {
		root = builder.root;
		meta = builder.meta;
		parent = builder.parent;
	}

	/** Returns the statement of this scope. */
	public Statement getRoot() {
            return root;
        }

	/** Returns the collection of columns in scope. */
	public ColumnList<Expression> getMeta() {
            return meta;
        }

	/** Returns the parent of this scope. */
	public Scope getParent() {
            // Null for a scope created by of.
            return parent;
        }

	/** Creates a {@link Scope} from a {@link Statement}, without parent. */
	public static Scope of(Statement statement) {
		return new Builder().setRoot(statement).setMeta(statement.getColumns()).build();
	}

	/** Creates a {@link Scope} from a {@link Statement} and an existing parent scope. */
	public static Scope withParent(Scope parent, Statement statement) {
		return new Builder()
				.setRoot(statement)
				.setMeta(statement.getColumns())
				.setParent(parent)
				.build();
	}

	/** Builds {@link Scope} objects. */
	public static final class Builder {
		/**
		 * Fields not set stay null in the built scope.
		 */
		public Statement root;
		public ColumnList<Expression> meta;
		public Scope parent;

		public Builder setRoot(Statement statement) {
			this.root = statement;
			return this;
		}

		public Builder setMeta(ColumnList<Expression> meta) {
			this.meta = meta;
			return this;
		}

		public Builder setParent(Scope parent) {
			this.parent = parent;
			return this;
		}

		public Scope build() {
			return new Scope(this);
		}
	}
}
