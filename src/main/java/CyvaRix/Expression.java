package CyvaRix;

/** Base of every expression node: columns, literals, calls, conditions, subqueries. */
public abstract class Expression implements Cloneable {
  private String alias;

  /** The node's own name: a column's name, a function's name; null when it has none. */
  public String getName() {
    return null;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public boolean hasAlias() {
    return alias != null && !alias.isEmpty();
  }

  /** The column a name is bound to; null for other nodes. */
  public QueryColumn getQualifier() {
    return null;
  }

  /** True when the value does not depend on a row. */
  public boolean isConstant() {
    return false;
  }

  public boolean isEmpty() {
    return false;
  }

  public Metadata getMetadata() {
    return Metadata.getDefault();
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  protected void copyFrom(Expression source) {
    alias = source.alias;
  }
}
