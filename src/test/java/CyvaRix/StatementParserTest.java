package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StatementParserTest {

  private static Statement parse(String sql) {
    return QueryRequest.parse(sql, ParserContext.defaults()).getStatement();
  }

  @Test
  void selectWithJoinsFilterGroupingAndPaging() {
    QueryRequest q = QueryRequest.parse(
        "SELECT DISTINCT m.MATNR AS id, COUNT(*) n, CASE WHEN m.MTART = 'FERT' THEN 1 ELSE 0 END fert "
            + "FROM SAPSR3.MARA m LEFT OUTER JOIN MAKT t ON t.MATNR = m.MATNR CROSS JOIN T001, "
            + "(SELECT BUKRS FROM T001W) w NATURAL JOIN X FULL JOIN Y USING (K) "
            + "WHERE m.ERSDA BETWEEN ? AND ? AND (m.MATKL LIKE 'A%' OR m.LVORM IS NOT NULL) "
            + "AND m.MATNR IN (SELECT MATNR FROM MARC) AND NOT EXISTS (SELECT 1 FROM MVKE) "
            + "AND m.BRGEW > -1.5 * (SELECT MAX(NTGEW) FROM MARA) AND m.MTART NOT IN ('A', 'B') "
            + "GROUP BY m.MATNR, m.MTART HAVING COUNT(DISTINCT t.SPRAS) >= 2 "
            + "ORDER BY id DESC, n LIMIT 10 OFFSET 20;", ParserContext.defaults());
    assertEquals(QueryKind.SELECT, q.getKind());
    assertEquals("MARA", q.getTableName());
    assertEquals("SAPSR3", q.getDatabase());
    SelectStatement s = q.getSelect();
    assertTrue(s.isDistinct());
    assertEquals("id", s.getColumns().get(0).getAlias());
    assertEquals("MATNR", s.getColumns().get(0).getName());
    FunctionCall kase = (FunctionCall) s.getColumns().get(2);
    assertEquals("CASE", kase.getName());
    assertEquals(3, kase.getArguments().size());

    // FROM: two comma entries; the first is ((MARA LEFT JOIN MAKT) CROSS JOIN T001)
    assertEquals(2, s.getFromTables().size());
    TableRef cross = s.getFrom();
    assertEquals(JoinType.CROSS, cross.getLink().getKind());
    TableRef left = cross.getNestedTable();
    assertEquals(JoinType.LEFT, left.getLink().getKind());
    assertEquals("MAKT", left.getLink().getTable().getTableName());
    assertInstanceOf(ComparisonExpression.class, left.getLink().getCondition());
    TableRef full = s.getFromTables().get(1);
    assertEquals(JoinType.FULL, full.getLink().getKind());
    assertEquals("K", full.getLink().getColumns().get(0));
    TableRef natural = full.getNestedTable();
    assertEquals(JoinType.NATURAL, natural.getLink().getKind());
    assertTrue(natural.getNestedTable().isDerived());
    assertEquals("w", natural.getNestedTable().getAlias());

    // WHERE: a left-deep AND chain
    LogicalCondition and = (LogicalCondition) s.getWhere();
    assertEquals(LogicalOperator.And, and.getOperator());
    ComparisonExpression notIn = (ComparisonExpression) and.getRight();
    assertEquals(ComparisonOperator.NOT_IN, notIn.getOperator());
    assertEquals(2, ((ValueList) notIn.getRight()).getValues().size());
    and = (LogicalCondition) and.getLeft();
    ComparisonExpression bigger = (ComparisonExpression) and.getRight();
    FunctionCall times = (FunctionCall) bigger.getRight();
    assertEquals("*", times.getName());
    assertEquals("-1.5", ((Literal) times.getArguments().get(0)).getValue());
    assertInstanceOf(DelegatingNode.class, times.getArguments().get(1));
    and = (LogicalCondition) and.getLeft();
    assertInstanceOf(ExistsWrapper.class, ((NotCondition) and.getRight()).getInner());
    and = (LogicalCondition) and.getLeft();
    ComparisonExpression in = (ComparisonExpression) and.getRight();
    assertEquals(ComparisonOperator.IN, in.getOperator());
    assertEquals("MARC", ((DelegatingNode) in.getRight()).getDelegate().getFrom().getTableName());
    and = (LogicalCondition) and.getLeft();
    LogicalCondition or = (LogicalCondition) and.getRight();
    assertEquals(LogicalOperator.Or, or.getOperator());
    assertEquals(ComparisonOperator.IS_NOT, ((ComparisonExpression) or.getRight()).getOperator());
    BetweenCondition between = (BetweenCondition) and.getLeft();
    assertEquals(1, ((ParameterMarker) between.getUpper()).getIndex());

    assertEquals(2, s.getGroupBy().size());
    FunctionCall count = (FunctionCall) ((ComparisonExpression) s.getHaving()).getLeft();
    assertTrue(count.isDistinct());
    assertEquals(SortOrder.Desc, s.getOrderBy().get(0).getOrder());
    assertEquals("n", s.getOrderBy().get(1).getName());
    assertEquals(10, s.getLimit());
    assertEquals(20, s.getOffset());
  }

  @Test
  void unionAndProcedureCalls() {
    CompoundStatement u = (CompoundStatement) parse("SELECT A FROM T1 UNION ALL SELECT B FROM T2 UNION SELECT C FROM T3 LIMIT 5");
    assertEquals(SetOperator.UNION, u.getOperator());
    assertEquals(5, u.getLimit());
    CompoundStatement inner = (CompoundStatement) u.getLeft();
    assertEquals(SetOperator.UNION_ALL, inner.getOperator());
    assertEquals("A", u.getColumns().get(0).getName());

    QueryRequest exec = QueryRequest.parse("EXEC BAPI_USER_GET_DETAIL @USERNAME = 'DEV', @CACHE = 1", ParserContext.defaults());
    assertTrue(exec.isProcedure());
    assertEquals(QueryKind.EXEC, exec.getKind());
    assertEquals("BAPI_USER_GET_DETAIL", exec.getTarget().getTableName());
    NamedArgument arg = (NamedArgument) exec.getCallStatement().getArguments().get(0);
    assertEquals("USERNAME", arg.getName());
    assertEquals("DEV", ((Literal) arg.getValueExpression()).getValue());

    QueryRequest call = QueryRequest.parse("CALL RFC_READ_TABLE('MARA', ?)", ParserContext.defaults());
    assertEquals(QueryKind.CALL, call.getKind());
    assertEquals(2, call.getCallStatement().getArguments().size());
  }

  @Test
  void otherStatements() {
    CreateUserStatement user = (CreateUserStatement) parse("CREATE USER IF NOT EXISTS 'dev'@'localhost' IDENTIFIED BY 'pw'");
    assertTrue(user.isIfNotExists());
    assertEquals("dev", user.getUserName());

    AlterTableStatement alter = (AlterTableStatement) parse("ALTER TABLE ZT ADD COLUMN QTY DECIMAL(13, 3), "
        + "ADD CONSTRAINT PK PRIMARY KEY (ID), ADD FOREIGN KEY (MATNR) REFERENCES MARA (MATNR)");
    ColumnSpec qty = (ColumnSpec) alter.getActions().get(0).getColumns().get(0);
    assertEquals(AlterActionType.ADD_COLUMN, alter.getActions().get(0).getActionType());
    assertEquals("DECIMAL", qty.dataType);
    assertEquals(3, qty.scale);
    AddConstraintStatement pk = (AddConstraintStatement) alter.getActions().get(1);
    assertEquals("PRIMARY KEY", pk.getConstraint().getType());
    AddForeignKeyAction fk = (AddForeignKeyAction) alter.getActions().get(2);
    assertEquals("MARA", fk.getTable().getTableName());
    assertEquals("MATNR", fk.getRefColumns().get(0).getName());

    TransactionStatement lock = (TransactionStatement) parse("LOCK TABLES MARA, MAKT");
    assertEquals("LOCK", lock.getKeyword());
    assertArrayEquals(new String[] {"TABLES", "MARA", "MAKT"}, lock.getNames());
    assertEquals("COMMIT", ((TransactionStatement) parse("commit")).getKeyword());

    SchemaStatement schema = (SchemaStatement) parse("DROP SCHEMA IF EXISTS ZTEST");
    assertTrue(schema.isIfExists());
    assertEquals("ZTEST", schema.getSchemaName());
  }

  @Test
  void syntaxErrorsSayWhatWasExpectedAndWhere() {
    QueryException e = assertThrows(QueryException.class, () -> parse("SELECT A FROM T WHERE A = 1 ORDER A"));
    assertEquals("Expected BY but found A at position 35.", e.getMessage());
    e = assertThrows(QueryException.class, () -> parse("SELECT A, FROM T"));
    assertEquals("Expected an expression but found FROM at position 11.", e.getMessage());
    e = assertThrows(QueryException.class, () -> parse("DROP SCHEMA IF EXISTS"));
    assertEquals("Expected schema name but statement ended prematurely.", e.getMessage());
  }
}
