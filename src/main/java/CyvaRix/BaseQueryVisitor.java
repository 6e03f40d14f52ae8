package CyvaRix;

import java.util.List;

/**
 * The worker of a rule: visit(statement, selectScope, scope) walks a query (both sides of a UNION) and rewrites it.
 * traverse is the entry that doesn't throw: an error goes to the error list.
 */
public abstract class BaseQueryVisitor {
  protected final BaseQueryVisitor parent;
  protected final List<Exception> errors;

  protected BaseQueryVisitor(BaseQueryVisitor parent, List<Exception> errors) {
    this.parent = parent;
    this.errors = errors;
  }

  public abstract void visit(Statement statement, SelectScope selectScope, Scope scope) throws Exception;

  public void traverse(Statement statement, SelectScope selectScope, Scope scope) {
    try {
      visit(statement, selectScope, scope);
    } catch (Exception e) {
      errors.add(e);
    }
  }
}
