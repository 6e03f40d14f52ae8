package CyvaRix;

import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Prints the statement tree back as SQL text: statements, table references, expressions and ORDER BY items.
 * What it prints parses back to the same tree. Names are quoted where they need it (or always, as the
 * QuoteFormat says); the TypeMap and the OrderSpec are those of the target database.
 */
public class IdentifierFormatter {
  private static final IdentifierFormatter INSTANCE = new IdentifierFormatter();
  private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
      "SELECT", "FROM", "WHERE", "GROUP", "HAVING", "ORDER", "LIMIT", "OFFSET", "UNION", "JOIN",
      "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "NATURAL", "OUTER", "ON", "USING", "AND", "OR",
      "NOT", "AS", "CASE", "WHEN", "THEN", "ELSE", "END", "IN", "IS", "LIKE", "BETWEEN", "EXISTS",
      "DISTINCT", "ALL", "BY", "NULL", "TRUE", "FALSE", "ASC", "DESC"));

  private TypeMap typeMap;
  private OrderSpec orderSpec = OrderSpec.DEFAULT;
  private QuoteFormat quoteFormat;

  /** The shared formatter with the defaults; not to be configured. */
  public static IdentifierFormatter getInstance() {
    return INSTANCE;
  }

  public static IdentifierFormatter newInstance() {
    return new IdentifierFormatter();
  }

  public static IdentifierFormatter create(TypeMap typeMap) {
    IdentifierFormatter f = new IdentifierFormatter();
    f.typeMap = typeMap;
    return f;
  }

  public void setOrderSpec(OrderSpec orderSpec) {
    this.orderSpec = orderSpec == null ? OrderSpec.DEFAULT : orderSpec;
  }

  public void setQuoteFormat(QuoteFormat quoteFormat) {
    this.quoteFormat = quoteFormat;
  }

  /** A statement, table reference, expression, ORDER BY item or name as SQL text. */
  public String format(Object node) throws Exception {
    StringBuilder sb = new StringBuilder();
    if (node instanceof QueryStatement)
      query((QueryStatement) node, sb);
    else if (node instanceof TableRef)
      table((TableRef) node, sb);
    else if (node instanceof Expression)
      expression((Expression) node, sb);
    else if (node instanceof QueryColumn)
      table(TableRef.builder(((QueryColumn) node).getCatalog(), ((QueryColumn) node).getSchema(), ((QueryColumn) node).getTableName()).build(), sb);
    else if (node instanceof OrderByItem)
      orderItem((OrderByItem) node, sb);
    else if (node instanceof String)
      sb.append(name((String) node));
    else if (node instanceof Integer)
      sb.append(node);
    else
      throw new QueryException(Messages.format("{0} can't be written as SQL.", node == null ? "null" : node.getClass().getSimpleName()));
    return sb.toString();
  }

  // ---- statements

  private void query(QueryStatement q, StringBuilder sb) {
    if (q instanceof CompoundStatement) {
      CompoundStatement c = (CompoundStatement) q;
      operand(c.getLeft(), sb);
      sb.append(c.getOperator() == SetOperator.UNION_ALL ? " UNION ALL " : " UNION ");
      operand(c.getRight(), sb);
    } else {
      select((SelectStatement) q, sb);
    }
    if (!q.getOrderBy().isEmpty()) {
      sb.append(" ORDER BY ");
      for (int i = 0; i < q.getOrderBy().size(); i++) {
        if (i > 0)
          sb.append(", ");
        orderItem(q.getOrderBy().get(i), sb);
      }
    }
    if (q.getLimit() >= 0)
      sb.append(" LIMIT ").append(q.getLimit());
    if (q.getOffset() > 0)
      sb.append(" OFFSET ").append(q.getOffset());
  }

  // A side of a UNION: in parentheses when it has an ORDER BY, LIMIT or OFFSET of its own, or is a UNION.
  private void operand(QueryStatement q, StringBuilder sb) {
    boolean paren = q instanceof CompoundStatement || !q.getOrderBy().isEmpty() || q.getLimit() >= 0 || q.getOffset() > 0;
    if (paren)
      sb.append('(');
    query(q, sb);
    if (paren)
      sb.append(')');
  }

  private void select(SelectStatement s, StringBuilder sb) {
    sb.append("SELECT ");
    if (s.isDistinct())
      sb.append("DISTINCT ");
    for (int i = 0; i < s.getColumns().size(); i++) {
      if (i > 0)
        sb.append(", ");
      Expression e = s.getColumns().get(i);
      expression(e, sb);
      if (e.hasAlias())
        sb.append(" AS ").append(name(e.getAlias()));
    }
    if (!s.getFromTables().isEmpty()) {
      sb.append(" FROM ");
      for (int i = 0; i < s.getFromTables().size(); i++) {
        if (i > 0)
          sb.append(", ");
        table(s.getFromTables().get(i), sb);
      }
    }
    if (s.getWhere() != null)
      expression(s.getWhere(), sb.append(" WHERE "));
    if (!s.getGroupBy().isEmpty()) {
      sb.append(" GROUP BY ");
      list(s.getGroupBy(), sb);
    }
    if (s.getHaving() != null)
      expression(s.getHaving(), sb.append(" HAVING "));
  }

  private void orderItem(OrderByItem item, StringBuilder sb) {
    expression(item.getExpression(), sb);
    sb.append(item.getOrder() == SortOrder.Desc ? " DESC" : " ASC").append(orderSpec.getSql());
  }

  private void table(TableRef t, StringBuilder sb) {
    if (t.isJoin()) {
      table(t.getNestedTable(), sb);
      ColumnLink link = t.getLink();
      switch (link.getKind()) {
        case COMMA: sb.append(", "); break;
        case CROSS: sb.append(" CROSS JOIN "); break;
        case NATURAL: sb.append(" NATURAL JOIN "); break;
        case LEFT: sb.append(" LEFT OUTER JOIN "); break;
        case RIGHT: sb.append(" RIGHT OUTER JOIN "); break;
        case FULL: sb.append(" FULL OUTER JOIN "); break;
        default: sb.append(" INNER JOIN "); break;
      }
      boolean nested = link.getTable().isJoin();
      if (nested)
        sb.append('(');
      table(link.getTable(), sb);
      if (nested)
        sb.append(')');
      if (link.getCondition() != null) {
        expression(link.getCondition(), sb.append(" ON "));
      } else if (link.getColumns() != null) {
        sb.append(" USING (");
        for (int i = 0; i < link.getColumns().size(); i++)
          sb.append(i > 0 ? ", " : "").append(name(link.getColumns().get(i)));
        sb.append(')');
      }
      return;
    }
    if (t.getUnpivot() != null) {
      table(t.getNestedTable(), sb);
      List<ColumnClause> columns = t.getUnpivot().getColumns();
      sb.append(" UNPIVOT (").append(name(columns.get(0).getName())).append(" FOR ").append(name(columns.get(1).getName())).append(" IN (");
      for (int i = 2; i < columns.size(); i++)
        expression(columns.get(i).getExpression(), sb.append(i > 2 ? ", " : ""));
      sb.append("))");
    } else if (t.isDerived()) {
      query(t.getSubquery(), sb.append('('));
      sb.append(')');
    } else {
      boolean omitCatalog = quoteFormat != null && quoteFormat.isOmitCatalog();
      boolean omitSchema = quoteFormat != null && quoteFormat.isOmitSchema();
      if (t.getCatalog() != null && !omitCatalog)
        sb.append(name(t.getCatalog())).append('.');
      if (t.getSchema() != null && !omitSchema)
        sb.append(name(t.getSchema())).append('.');
      sb.append(name(t.getTableName()));
    }
    if (t.getAlias() != null)
      sb.append(' ').append(name(t.getAlias()));
  }

  // ---- expressions

  private void list(List<Expression> items, StringBuilder sb) {
    for (int i = 0; i < items.size(); i++) {
      if (i > 0)
        sb.append(", ");
      expression(items.get(i), sb);
    }
  }

  private void expression(Expression e, StringBuilder sb) {
    if (e instanceof ColumnReference) {
      ColumnReference c = (ColumnReference) e;
      if (c.getQualifierName() != null) {
        for (String part : c.getQualifierName().split("\\."))
          sb.append(name(part)).append('.');
      }
      sb.append(c.isStar() ? "*" : name(c.getColumnName()));
    } else if (e instanceof Literal) {
      literal((Literal) e, sb);
    } else if (e instanceof ParameterMarker) {
      sb.append(quoteFormat != null && quoteFormat.getParameterMark() != null ? quoteFormat.getParameterMark() : "?");
    } else if (e instanceof FunctionCall) {
      function((FunctionCall) e, sb);
    } else if (e instanceof LogicalCondition) {
      LogicalCondition c = (LogicalCondition) e;
      logicalOperand(c.getLeft(), c.getOperator(), sb);
      sb.append(c.getOperator() == LogicalOperator.Or ? " OR " : " AND ");
      logicalOperand(c.getRight(), c.getOperator(), sb);
    } else if (e instanceof NotCondition) {
      sb.append("NOT ");
      operand(((NotCondition) e).getInner(), sb);
    } else if (e instanceof ComparisonExpression) {
      comparison((ComparisonExpression) e, sb);
    } else if (e instanceof BetweenCondition) {
      BetweenCondition b = (BetweenCondition) e;
      operand(b.getOperand(), sb);
      sb.append(b.isNegated() ? " NOT BETWEEN " : " BETWEEN ");
      operand(b.getLower(), sb);
      sb.append(" AND ");
      operand(b.getUpper(), sb);
    } else if (e instanceof ValueList) {
      list(((ValueList) e).getValues(), sb.append('('));
      sb.append(')');
    } else if (e instanceof DelegatingNode) {
      query(((DelegatingNode) e).getDelegate(), sb.append('('));
      sb.append(')');
    } else if (e instanceof ExistsWrapper) {
      query(((ExistsWrapper) e).getExistsQuery(), sb.append("EXISTS ("));
      sb.append(')');
    } else {
      throw new QueryException(Messages.format("{0} can't be written as SQL.", e == null ? "null" : e.getClass().getSimpleName()));
    }
  }

  private void literal(Literal l, StringBuilder sb) {
    switch (l.getType()) {
      case NULL:
        sb.append("NULL");
        break;
      case NUMBER:
        sb.append(l.getValue());
        break;
      case BOOLEAN:
        if (typeMap != null && typeMap.mapType(Types.BOOLEAN) != Types.BOOLEAN)
          sb.append(Boolean.parseBoolean(l.getValue()) ? "1" : "0");
        else
          sb.append(l.getValue().toUpperCase(Locale.ROOT));
        break;
      default:
        sb.append('\'').append(l.getValue().replace("'", "''")).append('\'');
        break;
    }
  }

  private void comparison(ComparisonExpression c, StringBuilder sb) {
    operand(c.getLeft(), sb);
    switch (c.getOperator()) {
      case IS:
        sb.append(" IS NULL");
        return;
      case IS_NOT:
        sb.append(" IS NOT NULL");
        return;
      default:
        sb.append(' ').append(c.getOperator().getSql()).append(' ');
    }
    if (c.getRight() instanceof ValueList || c.getRight() instanceof DelegatingNode)
      expression(c.getRight(), sb);
    else
      operand(c.getRight(), sb);
  }

  // An AND/OR side: an AND/OR of the other kind goes in parentheses.
  private void logicalOperand(Expression e, LogicalOperator parent, StringBuilder sb) {
    wrapped(e instanceof LogicalCondition && ((LogicalCondition) e).getOperator() != parent, e, sb);
  }

  // An operand of a comparison, NOT, BETWEEN or operator: conditions and operators in parentheses.
  private void operand(Expression e, StringBuilder sb) {
    wrapped(e instanceof Condition && !(e instanceof ExistsWrapper) || e instanceof FunctionCall && precedence(e.getName()) > 0, e, sb);
  }

  private void wrapped(boolean paren, Expression e, StringBuilder sb) {
    if (paren)
      sb.append('(');
    expression(e, sb);
    if (paren)
      sb.append(')');
  }

  private static int precedence(String operator) {
    switch (operator) {
      case "+": case "-":
        return 1;
      case "*": case "/": case "%":
        return 2;
      case "NEGATE":
        return 3;
      default:
        return 0;
    }
  }

  private void function(FunctionCall f, StringBuilder sb) {
    String name = f.getName();
    List<Expression> args = f.getArguments();
    int p = precedence(name);
    if (p == 3) {
      sb.append('-');
      arithmetic(args.get(0), p + 1, sb);
    } else if (p > 0) {
      arithmetic(args.get(0), p, sb);
      sb.append(' ').append(name).append(' ');
      arithmetic(args.get(1), p + 1, sb);
    } else if (name.equalsIgnoreCase("CASE")) {
      sb.append("CASE");
      int i = 0;
      for (; i + 1 < args.size(); i += 2) {
        expression(args.get(i), sb.append(" WHEN "));
        expression(args.get(i + 1), sb.append(" THEN "));
      }
      if (i < args.size())
        expression(args.get(i), sb.append(" ELSE "));
      sb.append(" END");
    } else {
      sb.append(name).append('(');
      if (f.isDistinct())
        sb.append("DISTINCT ");
      list(args, sb);
      sb.append(')');
    }
  }

  // An operand of + - * / %: in parentheses when it binds less than the place it stands in.
  private void arithmetic(Expression e, int least, StringBuilder sb) {
    wrapped(e instanceof Condition || e instanceof FunctionCall && precedence(e.getName()) > 0
        && precedence(e.getName()) < least, e, sb);
  }

  // ---- names

  private String name(String n) {
    boolean plain = !n.isEmpty() && (Character.isLetter(n.charAt(0)) || n.charAt(0) == '_' || n.charAt(0) == '#')
        && !RESERVED.contains(n.toUpperCase(Locale.ROOT));
    for (int i = 0; plain && i < n.length(); i++) {
      char c = n.charAt(i);
      plain = Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }
    if (quoteFormat != null)
      return quoteFormat.isQuoteAll() || !plain ? quoteFormat.quote(n) : n;
    return plain ? n : '"' + n.replace("\"", "\"\"") + '"';
  }
}
