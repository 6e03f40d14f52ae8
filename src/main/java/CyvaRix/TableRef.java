package CyvaRix;

/**
 * An entry of FROM, immutable: a named table, a derived table (a subquery with an alias), or a
 * join, where the nested table is the left side and the link holds the kind, right side and ON.
 */
public final class TableRef {
  private final String catalog;
  private final String schema;
  private final String tableName;
  private final String alias;
  private final QueryStatement subquery;
  private final TableRef nestedTable;
  private final ColumnLink link;
  private final UnpivotStatement unpivot;

  private TableRef(Builder b) {
    catalog = b.catalog;
    schema = b.schema;
    tableName = b.tableName;
    alias = b.alias;
    subquery = b.subquery;
    nestedTable = b.nestedTable;
    link = b.link;
    unpivot = b.unpivot;
  }

  public static TableRef of(String tableName) {
    return builder(null, null, tableName).build();
  }

  public static Builder builder(String catalog, String schema, String tableName) {
    Builder b = new Builder();
    b.catalog = catalog;
    b.schema = schema;
    b.tableName = tableName;
    return b;
  }

  public static TableRef ofQuery(QueryStatement subquery, String alias) {
    return new Builder().subquery(subquery).alias(alias).build();
  }

  /** A derived table of the query; the builder takes its alias. */
  public static Builder ofQuery(QueryStatement subquery) {
    return new Builder().subquery(subquery);
  }

  /** A reference to a table by its alias (or name) only: the qualifier of a column. */
  public static Builder forAlias(String alias) {
    return new Builder().alias(alias);
  }

  /** A builder holding the parts of an existing reference. */
  public static Builder from(TableRef ref) {
    Builder b = builder(ref.catalog, ref.schema, ref.tableName);
    return b.alias(ref.alias).subquery(ref.subquery).nestedTable(ref.nestedTable).link(ref.link).unpivot(ref.unpivot);
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getTableName() {
    return tableName;
  }

  public String getAlias() {
    return alias;
  }

  public QueryStatement getSubquery() {
    return subquery;
  }

  public boolean isDerived() {
    return subquery != null;
  }

  /** The UNPIVOT over the nested table, or null. */
  public UnpivotStatement getUnpivot() {
    return unpivot;
  }

  public boolean isJoin() {
    return link != null;
  }

  /** The left side of a join. */
  public TableRef getNestedTable() {
    return nestedTable;
  }

  public ColumnLink getLink() {
    return link;
  }

  public static final class Builder {
    private String catalog;
    private String schema;
    private String tableName;
    private String alias;
    private QueryStatement subquery;
    private TableRef nestedTable;
    private ColumnLink link;
    private UnpivotStatement unpivot;

    public Builder alias(String alias) {
      this.alias = alias;
      return this;
    }

    public Builder subquery(QueryStatement subquery) {
      this.subquery = subquery;
      return this;
    }

    public Builder nestedTable(TableRef nestedTable) {
      this.nestedTable = nestedTable;
      return this;
    }

    public Builder link(ColumnLink link) {
      this.link = link;
      return this;
    }

    public Builder unpivot(UnpivotStatement unpivot) {
      this.unpivot = unpivot;
      return this;
    }

    public TableRef build() {
      return new TableRef(this);
    }
  }
}
