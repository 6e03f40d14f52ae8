package CyvaRix;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Reads one SQL statement from a TokenReader into the statement tree. */
final class StatementParser {
  private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
      "SELECT", "FROM", "WHERE", "GROUP", "HAVING", "ORDER", "LIMIT", "OFFSET", "UNION", "JOIN",
      "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "NATURAL", "OUTER", "ON", "USING", "AND", "OR",
      "NOT", "AS", "CASE", "WHEN", "THEN", "ELSE", "END", "IN", "IS", "LIKE", "BETWEEN", "EXISTS",
      "DISTINCT", "ALL", "BY", "NULL", "UNPIVOT"));
  private static final Set<String> TRANSACTION_WORDS = new HashSet<String>(Arrays.asList(
      "LOCK", "UNLOCK", "COMMIT", "ROLLBACK", "BEGIN", "START", "END", "TRANSACTION"));

  private final TokenReader tr;
  private final ParserContext context;
  private int parameterCount;

  /** The ? markers read. */
  int getParameterCount() {
    return parameterCount;
  }

  StatementParser(TokenReader tr, ParserContext context) {
    this.tr = tr;
    this.context = context;
  }

  Statement parse() {
    Statement s;
    try {
      s = parseStatement();
    } catch (QueryException e) {
      throw e;
    } catch (Exception e) {
      throw ErrorFactory.wrap(e);
    }
    tr.accept(";");
    if (!tr.peek().isEnd())
      throw expected("end of statement");
    return s;
  }

  private Statement parseStatement() throws Exception {
    Token t = tr.peek();
    if (t.matches("SELECT") || t.matches("("))
      return parseQuery();
    if (t.matches("EXPLAIN")) {
      tr.next();
      return new ExplainStatement(parseQuery(), context);
    }
    if (t.matches("EXEC") || t.matches("EXECUTE"))
      return parseExec();
    if (t.matches("CALL"))
      return parseCall();
    if ((t.matches("CREATE") || t.matches("DROP")) && tr.peek(1).matches("SCHEMA"))
      return new SchemaStatement(tr, context);
    if (t.matches("CREATE") && tr.peek(1).matches("USER")) {
      tr.next();
      return new CreateUserStatement(tr);
    }
    if (t.matches("ALTER"))
      return parseAlterTable();
    if (t.matches("VALUES"))
      return parseValues();
    if (t.type == TokenType.WORD && TRANSACTION_WORDS.contains(t.value.toUpperCase(Locale.ROOT)))
      return new TransactionStatement(tr, context);
    throw expected("SELECT, VALUES, EXEC, CALL, CREATE, DROP, ALTER or a transaction statement");
  }

  // ---- queries

  private QueryStatement parseQuery() {
    QueryStatement q = parseQueryTerm();
    while (tr.accept("UNION")) {
      CompoundStatement c = new CompoundStatement(q, context);
      c.setOperator(tr.accept("ALL") ? SetOperator.UNION_ALL : SetOperator.UNION);
      c.setRight(parseQueryTerm());
      q = c;
    }
    if (tr.accept("ORDER")) {
      tr.expect("BY");
      ColumnList<OrderByItem> items = new ColumnList<OrderByItem>();
      do {
        Expression e = parseExpression();
        SortOrder order = SortOrder.Asc;
        if (tr.accept("DESC"))
          order = SortOrder.Desc;
        else
          tr.accept("ASC");
        items.add(new OrderByItem(e, order));
      } while (tr.accept(","));
      q.setOrderBy(items);
    }
    if (tr.accept("LIMIT")) {
      int first = parseCount();
      if (tr.accept(",")) {         // LIMIT offset, count
        q.setOffset(first);
        q.setLimit(parseCount());
      } else {
        q.setLimit(first);
      }
    }
    if (tr.accept("OFFSET"))
      q.setOffset(parseCount());
    return q;
  }

  private int parseCount() {
    Token t = tr.peek();
    if (t.type != TokenType.NUMBER || t.value.indexOf('.') >= 0 || t.value.indexOf('e') >= 0 || t.value.indexOf('E') >= 0)
      throw expected("a row count");
    tr.next();
    return Integer.parseInt(t.value);
  }

  private QueryStatement parseQueryTerm() {
    if (tr.accept("(")) {
      QueryStatement q = parseQuery();
      tr.expect(")");
      return q;
    }
    tr.expect("SELECT");
    SelectStatement s = new SelectStatement(context);
    if (tr.accept("DISTINCT"))
      s.setDistinct(true);
    else
      tr.accept("ALL");
    ColumnList<Expression> columns = new ColumnList<Expression>();
    do {
      Expression e;
      if (tr.accept("*")) {
        e = new ColumnReference(null, "*");
      } else {
        e = parseExpression();
        String alias = parseAlias();
        if (alias != null)
          e.setAlias(alias);
      }
      columns.add(e);
    } while (tr.accept(","));
    s.setColumns(columns);
    if (tr.accept("FROM")) {
      ColumnList<TableRef> from = new ColumnList<TableRef>();
      do {
        from.add(parseTableRef());
      } while (tr.accept(","));
      s.setFromTables(from);
    }
    if (tr.accept("WHERE"))
      s.setWhere(parseCondition("WHERE"));
    if (tr.accept("GROUP")) {
      tr.expect("BY");
      ColumnList<Expression> groupBy = new ColumnList<Expression>();
      do {
        if (tr.peek().matches("(") && tr.peek(1).matches(")")) {   // GROUP BY (): one group of all rows
          tr.next();
          tr.next();
          groupBy.add(new ValueList(new ColumnList<Expression>()));
        } else {
          groupBy.add(parseExpression());
        }
      } while (tr.accept(","));
      s.setGroupBy(groupBy);
    }
    if (tr.accept("HAVING"))
      s.setHaving(parseCondition("HAVING"));
    return s;
  }

  private String parseAlias() {
    if (tr.accept("AS"))
      return parseName("an alias");
    Token t = tr.peek();
    if (t.type == TokenType.QUOTED_NAME || (t.type == TokenType.WORD && !RESERVED.contains(t.value.toUpperCase(Locale.ROOT))))
      return tr.next().value;
    return null;
  }

  private String parseName(String what) {
    Token t = tr.peek();
    if (!t.isName())
      throw expected(what);
    return tr.next().value;
  }

  // ---- FROM

  private TableRef parseTableRef() {
    TableRef left = parseTablePrimary();
    if (tr.accept("UNPIVOT"))
      left = parseUnpivot(left);
    while (true) {
      JoinType type;
      if (tr.accept("CROSS")) {
        type = JoinType.CROSS;
      } else if (tr.accept("NATURAL")) {
        tr.accept("INNER");
        type = JoinType.NATURAL;
      } else if (tr.accept("INNER")) {
        type = JoinType.INNER;
      } else if (tr.accept("LEFT")) {
        tr.accept("OUTER");
        type = JoinType.LEFT;
      } else if (tr.accept("RIGHT")) {
        tr.accept("OUTER");
        type = JoinType.RIGHT;
      } else if (tr.accept("FULL")) {
        tr.accept("OUTER");
        type = JoinType.FULL;
      } else if (tr.peek().matches("JOIN")) {
        type = JoinType.INNER;
      } else {
        return left;
      }
      tr.expect("JOIN");
      TableRef right = parseTablePrimary();
      Condition on = null;
      ColumnList<String> using = null;
      if (type != JoinType.CROSS && type != JoinType.NATURAL) {
        if (tr.accept("ON")) {
          on = parseCondition("ON");
        } else if (tr.accept("USING")) {
          tr.expect("(");
          using = new ColumnList<String>();
          do {
            using.add(parseName("a column name"));
          } while (tr.accept(","));
          tr.expect(")");
        } else {
          throw expected("ON or USING");
        }
      }
      left = new TableRef.Builder().nestedTable(left).link(new ColumnLink(type, right, on, using)).build();
    }
  }

  // source UNPIVOT (value FOR name IN (c1, c2 ...)) [AS] alias
  private TableRef parseUnpivot(TableRef source) {
    tr.expect("(");
    ColumnList<ColumnClause> columns = new ColumnList<ColumnClause>();
    columns.add(new ColumnClause(new ColumnReference(null, parseName("a value column name"))));
    tr.expect("FOR");
    columns.add(new ColumnClause(new ColumnReference(null, parseName("a name column name"))));
    tr.expect("IN");
    for (Expression e : parseColumnRefs())
      columns.add(new ColumnClause(e));
    tr.expect(")");
    String alias = parseAlias();
    return new TableRef.Builder().nestedTable(source).unpivot(new UnpivotStatement(alias, columns)).alias(alias).build();
  }

  private TableRef parseTablePrimary() {
    if (tr.peek().matches("(")) {
      int depth = 1;
      while (tr.peek(depth).matches("("))
        depth++;
      if (tr.peek(depth).matches("SELECT")) {
        tr.next();
        QueryStatement q = parseQuery();
        tr.expect(")");
        return TableRef.ofQuery(q, parseAlias());
      }
      if (tr.peek(1).matches("VALUES")) {   // (VALUES ...) alias [(column, ...)]: a SELECT a row, UNION ALL
        tr.next();
        ValuesStatement values = parseValues();
        tr.expect(")");
        String alias = parseAlias();
        ColumnList<Expression> names = tr.peek().matches("(") ? parseColumnRefs() : new ColumnList<Expression>();
        QueryStatement q = null;
        for (ColumnList<Expression> row : values.getRows()) {
          for (int i = 0; i < row.size() && i < names.size(); i++)
            row.get(i).setAlias(names.get(i).getName());
          SelectStatement s = new SelectStatement(context);
          s.setColumns(row);
          if (q == null) {
            q = s;
          } else {
            CompoundStatement c = new CompoundStatement(q, context);
            c.setOperator(SetOperator.UNION_ALL);
            c.setRight(s);
            q = c;
          }
        }
        return TableRef.builder(null, null, "VALUES_DERIVED_TABLE").subquery(q).alias(alias).build();
      }
      tr.next();
      TableRef t = parseTableRef();
      tr.expect(")");
      return t;
    }
    TableRef.Builder b = parseQualifiedName("a table name");
    return b.alias(parseAlias()).build();
  }

  /** [catalog.][schema.]name */
  private TableRef.Builder parseQualifiedName(String what) {
    String[] parts = new String[3];
    int n = 0;
    do {
      if (n == 3)
        throw expected(what);
      parts[n++] = parseName(what);
    } while (tr.accept("."));
    return TableRef.builder(n == 3 ? parts[0] : null, n >= 2 ? parts[n - 2] : null, parts[n - 1]);
  }

  // ---- expressions

  private Condition parseCondition(String clause) {
    int position = tr.position();
    Expression e = parseExpression();
    if (!(e instanceof Condition))
      throw tr.error(Messages.format("Expected a condition after {0} at position {1}.", clause, Integer.valueOf(position)));
    return (Condition) e;
  }

  private Expression parseExpression() {
    Expression left = parseAnd();
    while (tr.accept("OR"))
      left = new LogicalCondition(left, LogicalOperator.Or, parseAnd());
    return left;
  }

  private Expression parseAnd() {
    Expression left = parseNot();
    while (tr.accept("AND"))
      left = new LogicalCondition(left, LogicalOperator.And, parseNot());
    return left;
  }

  private Expression parseNot() {
    if (tr.accept("NOT"))
      return new NotCondition(parseNot());
    return parsePredicate();
  }

  private Expression parsePredicate() {
    if (tr.accept("EXISTS")) {
      tr.expect("(");
      QueryStatement q = parseQuery();
      tr.expect(")");
      return new ExistsWrapper(q);
    }
    Expression left = parseAdditive();
    Token t = tr.peek();
    ComparisonOperator op = null;
    if (t.matches("="))
      op = ComparisonOperator.EQUAL;
    else if (t.matches("<>") || t.matches("!="))
      op = ComparisonOperator.NOT_EQUAL;
    else if (t.matches("<"))
      op = ComparisonOperator.SMALLER;
    else if (t.matches("<="))
      op = ComparisonOperator.SMALLER_EQUAL;
    else if (t.matches(">"))
      op = ComparisonOperator.BIGGER;
    else if (t.matches(">="))
      op = ComparisonOperator.BIGGER_EQUAL;
    if (op != null) {
      tr.next();
      return new ComparisonExpression(left, op, parseAdditive());
    }
    if (tr.accept("IS")) {
      boolean not = tr.accept("NOT");
      tr.expect("NULL");
      return new ComparisonExpression(left, not ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, Literal.nullValue());
    }
    boolean not = false;
    if (t.matches("NOT") && (tr.peek(1).matches("IN") || tr.peek(1).matches("LIKE") || tr.peek(1).matches("BETWEEN"))) {
      tr.next();
      not = true;
    }
    if (tr.accept("IN")) {
      tr.expect("(");
      Expression right;
      if (tr.peek().matches("SELECT")) {
        right = new DelegatingNode(parseQuery());
      } else {
        ColumnList<Expression> values = new ColumnList<Expression>();
        do {
          values.add(parseExpression());
        } while (tr.accept(","));
        right = new ValueList(values);
      }
      tr.expect(")");
      return new ComparisonExpression(left, not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, right);
    }
    if (tr.accept("LIKE"))
      return new ComparisonExpression(left, not ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE, parseAdditive());
    if (tr.accept("BETWEEN")) {
      Expression lower = parseAdditive();
      tr.expect("AND");
      return new BetweenCondition(left, lower, parseAdditive(), not);
    }
    return left;
  }

  private Expression parseAdditive() {
    Expression left = parseMultiplicative();
    while (true) {
      Token t = tr.peek();
      String name = t.matches("+") ? "+" : t.matches("-") ? "-" : t.matches("||") ? "CONCAT" : null;
      if (name == null)
        return left;
      tr.next();
      left = call(name, left, parseMultiplicative());
    }
  }

  private Expression parseMultiplicative() {
    Expression left = parseUnary();
    while (true) {
      Token t = tr.peek();
      String name = t.matches("*") ? "*" : t.matches("/") ? "/" : t.matches("%") ? "%" : null;
      if (name == null)
        return left;
      tr.next();
      left = call(name, left, parseUnary());
    }
  }

  private Expression parseUnary() {
    if (tr.accept("-")) {
      if (tr.peek().type == TokenType.NUMBER)
        return new Literal(ValueType.NUMBER, "-" + tr.next().value);
      return call("NEGATE", parseUnary());
    }
    tr.accept("+");
    return parsePrimary();
  }

  private static FunctionCall call(String name, Expression... args) {
    return new FunctionCall(name, new ColumnList<Expression>(Arrays.asList(args)), false);
  }

  private Expression parsePrimary() {
    Token t = tr.peek();
    switch (t.type) {
      case NUMBER:
        tr.next();
        return new Literal(ValueType.NUMBER, t.value);
      case STRING:
        tr.next();
        return new Literal(ValueType.STRING, t.value);
      case PARAMETER:
        tr.next();
        return new ParameterMarker(parameterCount++);
      default:
        break;
    }
    if (t.matches("(")) {
      tr.next();
      Expression e;
      if (tr.peek().matches("SELECT"))
        e = new DelegatingNode(parseQuery());
      else
        e = parseExpression();
      tr.expect(")");
      return e;
    }
    if (t.matches("NULL")) {
      tr.next();
      return Literal.nullValue();
    }
    if (t.matches("TRUE") || t.matches("FALSE")) {
      tr.next();
      return new Literal(ValueType.BOOLEAN, t.value.toUpperCase(Locale.ROOT));
    }
    if (t.matches("CASE"))
      return parseCase();
    boolean call = t.type == TokenType.WORD && tr.peek(1).matches("(") && FunctionRegistry.get(t.value) != null;
    if (!t.isName() || (t.type == TokenType.WORD && RESERVED.contains(t.value.toUpperCase(Locale.ROOT)) && !call))
      throw expected("an expression");
    tr.next();
    if (t.type == TokenType.WORD && tr.peek().matches("("))
      return parseCallArguments(t.value.toUpperCase(Locale.ROOT));
    StringBuilder qualifier = null;
    String name = t.value;
    while (tr.accept(".")) {
      qualifier = qualifier == null ? new StringBuilder(name) : qualifier.append('.').append(name);
      name = tr.accept("*") ? "*" : parseName("a column name");
      if (name.equals("*"))
        break;
    }
    return new ColumnReference(qualifier == null ? null : qualifier.toString(), name);
  }

  private FunctionCall parseCallArguments(String name) {
    tr.expect("(");
    ColumnList<Expression> args = new ColumnList<Expression>();
    boolean distinct = false;
    if (tr.accept("*")) {
      args.add(new ColumnReference(null, "*"));
    } else if (!tr.peek().matches(")")) {
      distinct = tr.accept("DISTINCT");
      do {
        args.add(parseExpression());
      } while (tr.accept(","));
    }
    tr.expect(")");
    return new FunctionCall(name, args, distinct);
  }

  private FunctionCall parseCase() {
    tr.expect("CASE");
    Expression operand = tr.peek().matches("WHEN") ? null : parseExpression();
    ColumnList<Expression> args = new ColumnList<Expression>();
    tr.expect("WHEN");
    do {
      Expression when = parseExpression();
      if (operand != null)
        when = new ComparisonExpression(operand, ComparisonOperator.EQUAL, when);
      tr.expect("THEN");
      args.add(when);
      args.add(parseExpression());
    } while (tr.accept("WHEN"));
    if (tr.accept("ELSE"))
      args.add(parseExpression());
    tr.expect("END");
    return new FunctionCall("CASE", args, false);
  }

  // ---- procedures

  private CallStatement parseExec() {
    tr.next();
    TableRef target = parseQualifiedName("a procedure name").build();
    ColumnList<Expression> args = new ColumnList<Expression>();
    if (!tr.peek().isEnd() && !tr.peek().matches(";")) {
      do {
        Token t = tr.peek();
        if (t.type == TokenType.VARIABLE) {
          tr.next();
          tr.expect("=");
          args.add(new NamedArgument(t.value, parseExpression()));
        } else {
          args.add(parseExpression());
        }
      } while (tr.accept(","));
    }
    return new CallStatement(QueryKind.EXEC, target, args, context);
  }

  private CallStatement parseCall() {
    tr.expect("CALL");
    TableRef target = parseQualifiedName("a procedure name").build();
    ColumnList<Expression> args = new ColumnList<Expression>();
    if (tr.accept("(") && !tr.accept(")")) {
      do {
        args.add(parseExpression());
      } while (tr.accept(","));
      tr.expect(")");
    }
    return new CallStatement(QueryKind.CALL, target, args, context);
  }

  // VALUES (expression, ...), ...
  private ValuesStatement parseValues() {
    tr.expect("VALUES");
    ColumnList<ColumnList<Expression>> rows = new ColumnList<ColumnList<Expression>>();
    do {
      tr.expect("(");
      ColumnList<Expression> row = new ColumnList<Expression>();
      do {
        row.add(parseExpression());
      } while (tr.accept(","));
      tr.expect(")");
      rows.add(row);
    } while (tr.accept(","));
    return new ValuesStatement(rows, context);
  }

  // ---- ALTER TABLE

  private AlterTableStatement parseAlterTable() {
    tr.expect("ALTER");
    tr.expect("TABLE");
    TableRef table = parseQualifiedName("a table name").build();
    ColumnList<AlterTableAction> actions = new ColumnList<AlterTableAction>();
    do {
      if (tr.accept("ALTER") || tr.peek().matches("DROP")) {
        AlterActionType type = tr.accept("DROP") ? AlterActionType.DROP_COLUMN : AlterActionType.ALTER_COLUMN;
        tr.accept("COLUMN");
        ColumnList<ColumnSpec> columns = new ColumnList<ColumnSpec>();
        columns.add(type == AlterActionType.DROP_COLUMN ? new ColumnSpec(parseName("a column name"), null, 0, 0) : parseColumnSpec());
        actions.add(new AlterColumnAction(type, columns));
        continue;
      }
      if (tr.accept("RENAME")) {
        if (tr.accept("TO")) {
          actions.add(new RenameTableAction(parseQualifiedName("a table name").build()));
        } else {
          tr.accept("COLUMN");
          ColumnSpec old = new ColumnSpec(parseName("a column name"), null, 0, 0);
          tr.expect("TO");
          actions.add(new RenameColumnAction(old, new ColumnSpec(parseName("a column name"), null, 0, 0)));
        }
        continue;
      }
      tr.expect("ADD");
      String constraint = tr.accept("CONSTRAINT") ? parseName("a constraint name") : null;
      if (tr.accept("FOREIGN")) {
        tr.expect("KEY");
        ColumnList<Expression> columns = parseColumnRefs();
        tr.expect("REFERENCES");
        TableRef refTable = parseQualifiedName("a table name").build();
        actions.add(new AddForeignKeyAction(columns, refTable, parseColumnRefs()));
      } else if (constraint != null || tr.peek().matches("PRIMARY") || tr.peek().matches("UNIQUE")) {
        String type;
        if (tr.accept("PRIMARY")) {
          tr.expect("KEY");
          type = "PRIMARY KEY";
        } else {
          tr.expect("UNIQUE");
          type = "UNIQUE";
        }
        ColumnList<String> names = new ColumnList<String>();
        for (Expression e : parseColumnRefs())
          names.add(e.getName());
        actions.add(new AddConstraintStatement(table, new ConstraintSpec(constraint, type, names)));
      } else {
        tr.accept("COLUMN");
        ColumnList<ColumnSpec> columns = new ColumnList<ColumnSpec>();
        columns.add(parseColumnSpec());
        actions.add(new AddColumnCommand(columns, false, true));
      }
    } while (tr.accept(","));
    return new AlterTableStatement(table, actions, context);
  }

  private ColumnList<Expression> parseColumnRefs() {
    tr.expect("(");
    ColumnList<Expression> columns = new ColumnList<Expression>();
    do {
      columns.add(new ColumnReference(null, parseName("a column name")));
    } while (tr.accept(","));
    tr.expect(")");
    return columns;
  }

  private ColumnSpec parseColumnSpec() {
    String name = parseName("a column name");
    String type = parseName("a data type").toUpperCase(Locale.ROOT);
    int length = 0;
    int scale = 0;
    if (tr.accept("(")) {
      length = parseCount();
      if (tr.accept(","))
        scale = parseCount();
      tr.expect(")");
    }
    return new ColumnSpec(name, type, length, scale);
  }

  private QueryException expected(String what) {
    return tr.error(Messages.format("Expected {0} but found {1} at position {2}.", what, tr.peek(), Integer.valueOf(tr.position())));
  }
}
