package CyvaRix;

import java.util.List;

/**
 * Lets a select item use the alias of an item before it (SELECT PRICE * 2 AS D, D + 1 AS E): a name that is no
 * column of the FROM tables but an earlier item's alias stands for that item's formula.
 */
public class AliasResolver extends BaseQueryVisitor {

  public AliasResolver(BaseQueryVisitor parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void visit(Statement statement, SelectScope selectScope, Scope scope) throws Exception {
    SelectStatement select = resolvedSelect(statement, selectScope, scope);
    if (select == null)
      return;
    ColumnList<Expression> items = select.getItems();
    for (int i = 1; i < items.size(); i++) {
      List<Expression> before = items.subList(0, i);
      Expression item = items.get(i);
      Expression resolved = QueryRewriteUtil.transform(item, node -> {
        if (!(node instanceof ColumnReference) || ((ColumnReference) node).getQualifierName() != null
            || ((ColumnReference) node).isStar() || node.getQualifier() != null && node.getQualifier().getTable() != null)
          return node;
        for (Expression earlier : before) {
          if (earlier.hasAlias() && StringUtil.equalsIgnoreCase(earlier.getAlias(), node.getName())) {
            Expression formula = (Expression) earlier.clone();
            formula.setAlias(null);
            return formula;
          }
        }
        return node;
      });
      resolved.setAlias(item.getAlias());
      items.set(i, resolved);
    }
  }
}
