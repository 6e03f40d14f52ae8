package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

// The rewrite rules: through the driver against the stand-in SAP's demo data, and on parsed statements where the
// SQL text they leave is the point.
class RewriteRuleTest {
  private static final String URL = "jdbc:sap:ConnectionType=JCo;Host=localhost;SystemNumber=00;Client=001;User=DEVELOPER;Password=Down1oad";

  // Tables in memory for the rules on parsed statements: name -> columns.
  private static final Map<String, List<String>> TABLES = Map.of(
      "SCARR", List.of("CARRID", "CARRNAME"), "SPFLI", List.of("CARRID", "CONNID"), "T", List.of("X", "Y"));

  static final SelectScope SCOPE = new SelectScope() {
    public ColumnMetadata[] getColumns(String catalog, String schema, String table) {
      List<ColumnMetadata> columns = new ArrayList<>();
      for (String name : TABLES.getOrDefault(table.toUpperCase(), List.of())) {
        ColumnMetadata m = new ColumnMetadata();
        m.name = name;
        m.position = columns.size() + 1;
        m.source = new ColumnDescriptor2(name, java.sql.Types.VARCHAR, columns.size());
        m.source.setAttribute("IsKey", Boolean.toString(columns.isEmpty()));
        columns.add(m);
      }
      return columns.toArray(new ColumnMetadata[0]);
    }

    public TableMetadata[] getTables(String catalog, String schema, String name) {
      return new TableMetadata[] {new TableMetadata(name)};
    }

    public TableMetadata[] getSynonyms(String catalog, String schema, String name) {
      return new TableMetadata[0];
    }

    public TableMetadata[] getProcedures(String catalog, String schema, String name) {
      return new TableMetadata[0];
    }

    public String getProductName() {
      return "test";
    }

    public String getProductVersion() {
      return "1";
    }
  };

  static String sql(Object node) throws Exception {
    return IdentifierFormatter.getInstance().format(node);
  }

  static Statement parse(String sql) {
    return QueryRequest.parse(sql, ParserContext.defaults()).getStatement();
  }

  static String rewritten(String sql) throws Exception {
    Statement s = parse(sql);
    new RuleRunner(SCOPE).rewrite(s);
    return sql(s);
  }

  private static List<String> rows(String sql) throws SQLException {
    try (Connection c = DriverManager.getConnection(URL); java.sql.Statement s = c.createStatement();
        ResultSet rs = s.executeQuery(sql)) {
      List<String> rows = new ArrayList<>();
      int n = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= n; i++)
          sb.append(i > 1 ? "|" : "").append(rs.getString(i));
        rows.add(sb.toString());
      }
      return rows;
    }
  }

  @Test
  void formatterPrintsWhatParsesBack() throws Exception {
    String text = "SELECT DISTINCT m.MATNR AS id, COUNT(*) AS n, CASE WHEN m.MTART = 'FE''RT' THEN 1 ELSE 0 END AS fert, "
        + "-(a + b) * c - (d - e) AS x FROM SAPSR3.MARA m LEFT OUTER JOIN MAKT t ON t.MATNR = m.MATNR "
        + "CROSS JOIN T001, (SELECT BUKRS FROM T001W) w NATURAL JOIN X FULL OUTER JOIN Y USING (K) "
        + "WHERE m.ERSDA BETWEEN ? AND ? AND (m.MATKL LIKE 'A%' OR m.LVORM IS NOT NULL) "
        + "AND m.MATNR IN (SELECT MATNR FROM MARC) AND NOT EXISTS (SELECT 1 FROM MVKE) AND m.MTART NOT IN ('A', 'B') "
        + "GROUP BY m.MATNR, m.MTART HAVING COUNT(DISTINCT t.SPRAS) >= 2 ORDER BY id DESC, n ASC LIMIT 10 OFFSET 20";
    assertEquals(text, sql(parse(text)));
    assertEquals("(SELECT A FROM T LIMIT 1) UNION ALL SELECT \"select\" FROM \"my table\" ORDER BY 1 ASC",
        sql(parse("(SELECT A FROM T LIMIT 1) UNION ALL SELECT [select] FROM `my table` ORDER BY 1")));

    IdentifierFormatter target = IdentifierFormatter.create(new TypeMap() {
      public int mapType(int type) {
        return type == java.sql.Types.BOOLEAN ? java.sql.Types.INTEGER : type;
      }
    });
    target.setQuoteFormat(new QuoteFormat("[%s]", ":p", true, true, false, true, false));
    target.setOrderSpec(OrderSpec.NULLS_FIRST);
    assertEquals("SELECT [A] FROM [S].[T] WHERE [B] = :p AND [C] = 1 ORDER BY [A] DESC NULLS FIRST",
        target.format(parse("SELECT a FROM c.s.t WHERE b = ? AND c = TRUE ORDER BY a DESC")));
  }

  @Test
  void joinRulesFoldRewriteAndPlaceConditions() throws Exception {
    assertEquals("SELECT c.CARRNAME FROM SCARR c INNER JOIN (SPFLI p CROSS JOIN T) ON p.CARRID = c.CARRID WHERE T.X > 1",
        rewritten("SELECT c.CARRNAME FROM SCARR c, SPFLI p, T WHERE p.CARRID = c.CARRID AND T.X > 1"));
    assertEquals("SELECT q0.CARRID, q0.CONNID FROM (SELECT c.CARRID, p.CONNID FROM SCARR c LEFT OUTER JOIN SPFLI p ON p.CARRID = c.CARRID "
        + "UNION ALL SELECT c.CARRID, p.CONNID FROM SCARR c RIGHT OUTER JOIN SPFLI p ON p.CARRID = c.CARRID WHERE c.CARRID IS NULL) q0",
        rewritten("SELECT c.CARRID, p.CONNID FROM SCARR c FULL JOIN SPFLI p ON p.CARRID = c.CARRID"));

    assertEquals("SELECT X FROM T WHERE Y = 1", rewritten("SELECT X FROM T WHERE X IN (SELECT X FROM T) AND Y = 1")); // X is a key
    assertEquals("SELECT X FROM T WHERE Y IS NOT NULL", rewritten("SELECT X FROM T WHERE Y IN (SELECT Y FROM T)"));
    assertEquals("SELECT X FROM T WHERE X IN (SELECT X FROM T LIMIT 0)", rewritten("SELECT X FROM T WHERE X IN (SELECT X FROM T LIMIT 0)"));
    assertEquals("SELECT X FROM T WHERE EXISTS (SELECT 1 AS #DUMMY FROM T)", rewritten("SELECT X FROM T WHERE EXISTS (SELECT Y FROM T ORDER BY Y)"));
    assertEquals(List.of("0017", "0064"), rows("SELECT CONNID FROM SPFLI WHERE CARRID = 'AA' AND CARRID IN (SELECT CARRID FROM SPFLI) "
        + "AND EXISTS (SELECT CARRNAME FROM SCARR WHERE SCARR.CARRID = SPFLI.CARRID ORDER BY 1) ORDER BY 1"));
    assertEquals(List.of("Lufthansa|2402"), rows("SELECT c.CARRNAME, f.CONNID FROM SFLIGHT f, SCARR c "
        + "WHERE f.CARRID = c.CARRID AND f.PRICE < 300"));
    List<String> full = rows("SELECT c.CARRID, p.CONNID FROM SCARR c FULL OUTER JOIN SPFLI p "
        + "ON p.CARRID = c.CARRID AND c.CURRCODE = 'EUR'");
    full.sort(null);
    assertEquals(List.of("11"), rows("SELECT COUNT(*) FROM SCARR c FULL OUTER JOIN SPFLI p ON p.CARRID = c.CARRID AND c.CURRCODE = 'EUR'"));
    assertEquals(List.of("AA|null", "AF|null", "LH|0400", "LH|0401", "LH|2402", "SQ|null", "UA|null",
        "null|0002", "null|0017", "null|0064", "null|0941"), full);
  }

  @Test
  void fullJoinKeepsRowsEqualInTheSelectList() throws Exception {
    List<String> full = rows("SELECT a.CARRID, f.CONNID FROM SCARR a FULL JOIN SFLIGHT f ON f.CARRID = a.CARRID AND f.PRICE > 800");
    full.sort(null);
    assertEquals(List.of("AA|null", "AF|null", "LH|null", "SQ|0002", "UA|0941", "null|0017", "null|0017", "null|0064",
        "null|0400", "null|0400", "null|0401", "null|2402"), full);
  }

  @Test
  void usingColumnsAreOneColumn() throws Exception {
    // every flight has its schedule: each flight once
    List<String> joined = rows("SELECT CARRID, FLDATE FROM SFLIGHT JOIN SPFLI USING (CARRID, CONNID)");
    joined.sort(null);
    assertEquals(rows("SELECT CARRID, FLDATE FROM SFLIGHT ORDER BY 1, 2"), joined);
  }

  @Test
  void valuesDerivedTableJoins() throws Exception {
    assertEquals(List.of("LH|Lufthansa", "SQ|Singapore Airlines"), rows("SELECT v.C, s.CARRNAME FROM (VALUES ('LH'), ('SQ')) AS v(C) "
        + "JOIN SCARR s ON s.CARRID = v.C ORDER BY 1"));
  }

  @Test
  void correlatedCountBecomesLeftJoinGivingZero() throws Exception {
    assertEquals("SELECT c.CARRID, CASE WHEN NESTED_QUERY1.N IS NOT NULL THEN NESTED_QUERY1.N ELSE 0 END AS N "
        + "FROM SCARR c LEFT OUTER JOIN (SELECT COUNT(*) AS N, p.CARRID FROM SPFLI p GROUP BY p.CARRID) NESTED_QUERY1 "
        + "ON NESTED_QUERY1.CARRID = c.CARRID",
        rewritten("SELECT c.CARRID, (SELECT COUNT(*) FROM SPFLI p WHERE p.CARRID = c.CARRID) AS N FROM SCARR c"));
    String notCorrelatedByEquality = "SELECT c.CARRID, (SELECT COUNT(*) FROM SPFLI p WHERE p.CARRID = c.CARRID AND p.CONNID > 1) AS N FROM SCARR c";
    assertEquals(notCorrelatedByEquality, rewritten(notCorrelatedByEquality));
    assertEquals(List.of("AA|2", "LH|3"), rows("SELECT c.CARRID, (SELECT COUNT(*) FROM SPFLI p WHERE p.CARRID = c.CARRID "
        + "AND p.CONNID > '0010') AS N FROM SCARR c WHERE c.CARRID IN ('AA', 'LH') ORDER BY 1"));
    assertEquals(List.of("AA", "LH", "SQ", "UA"), rows("SELECT DISTINCT * FROM (SELECT CARRID FROM SFLIGHT) q ORDER BY 1"));
    assertEquals(List.of("AA|2", "AF|0", "LH|3", "SQ|1", "UA|1"), rows("SELECT c.CARRID, "
        + "(SELECT COUNT(*) FROM SPFLI WHERE CARRID = c.CARRID) AS N FROM SCARR c ORDER BY c.CARRID"));
  }

  @Test
  void projectionRules() throws Exception {
    assertEquals("SELECT c.CARRID, c.CARRNAME, p.CARRID, p.CONNID FROM SCARR c INNER JOIN SPFLI p ON p.CARRID = c.CARRID",
        rewritten("SELECT * FROM SCARR c JOIN SPFLI p ON p.CARRID = c.CARRID"));
    assertEquals("SELECT CARRID FROM SPFLI GROUP BY CARRID ORDER BY CARRID DESC",
        rewritten("SELECT DISTINCT CARRID FROM SPFLI ORDER BY CARRID DESC"));
    assertEquals("SELECT CONNID AS C FROM SPFLI GROUP BY CONNID ORDER BY CONNID ASC",
        rewritten("SELECT CONNID AS C FROM SPFLI GROUP BY C ORDER BY C"));
    assertEquals("SELECT COUNT(*) FROM T", rewritten("SELECT COUNT(*) FROM T GROUP BY ()"));
    assertEquals("SELECT Y, 1 AS n, 'a' AS MAX FROM T GROUP BY Y", rewritten("SELECT Y, COUNT(DISTINCT 'a') AS n, MAX('a') FROM T GROUP BY Y"));
    assertEquals("SELECT COUNT(DISTINCT 'a') FROM T", rewritten("SELECT COUNT(DISTINCT 'a') FROM T"));

    assertEquals(List.of("001|AA|American Airlines|USD|http://www.aa.com|001|AA|0017"), rows("SELECT * FROM SCARR c JOIN SPFLI p "
        + "ON p.CARRID = c.CARRID WHERE p.CONNID = '0017'").stream().map(r -> String.join("|", List.of(r.split("\\|")).subList(0, 8))).toList());
    SQLException e = assertThrows(SQLException.class, () -> rows("SELECT CARRID FROM SCARR c JOIN SPFLI p ON p.CARRID = c.CARRID"));
    assertTrue(e.getMessage().contains("Column 'CARRID' is ambiguous."), e.getMessage());
    assertEquals(List.of("AA|USD", "LH|EUR", "SQ|SGD", "UA|USD"), rows("SELECT DISTINCT CARRID, CURRENCY FROM SFLIGHT ORDER BY 1"));
    assertEquals(List.of("0002", "0017", "0017", "0064", "0400", "0400", "0401", "0941", "2402"),
        rows("SELECT CONNID AS C FROM SFLIGHT ORDER BY C"));
    assertEquals(List.of("2402", "0401", "0400", "0400"), rows("SELECT CONNID AS C FROM SFLIGHT WHERE CARRID = 'LH' ORDER BY C DESC"));
    assertEquals(List.of("AA|3", "LH|4", "SQ|1", "UA|1"), rows("SELECT CARRID AS K, COUNT(*) AS N FROM SFLIGHT GROUP BY K ORDER BY K"));
    assertEquals(List.of("9"), rows("SELECT COUNT(*) FROM SFLIGHT GROUP BY ()"));
  }

  @Test
  void rangeCriteriaOfAColumnCombine() throws Exception {
    assertEquals("SELECT X FROM T WHERE Y = 1 AND X > 5", rewritten("SELECT X FROM T WHERE X > 3 AND Y = 1 AND X > 5"));
    assertEquals("SELECT X FROM T WHERE X > 3", rewritten("SELECT X FROM T WHERE X > 5 OR X > 3"));
    assertEquals("SELECT X FROM T WHERE X < 3 AND X >= 1", rewritten("SELECT X FROM T WHERE X < 5 AND X < 3 AND X >= 1"));
    assertEquals("SELECT X FROM T WHERE X > 5", rewritten("SELECT X FROM T WHERE X >= 5 AND X > 5"));
    assertEquals("SELECT X, TRUE AS b FROM T WHERE X > 1", rewritten("SELECT X, 2 > 1 AS b FROM T WHERE 1 = 1 AND X > 1 OR 1 = 0"));
    assertEquals("SELECT X FROM T WHERE 1 BETWEEN 1 AND 0", rewritten("SELECT X FROM T WHERE NULL = 1 OR 'a' LIKE 'b%'"));
    assertEquals("SELECT X FROM T WHERE X BETWEEN 1 AND 3", rewritten("SELECT X FROM T WHERE X BETWEEN 1 AND 3"));
    assertEquals(List.of(), rows("SELECT CONNID FROM SFLIGHT WHERE 1 = 0 AND CARRID = 'LH'"));
    String combined = "SELECT CONNID, FLDATE FROM SFLIGHT WHERE PRICE > 300 AND PRICE > 500 AND PRICE < 900 AND PRICE < 870 ORDER BY 1, 2";
    assertEquals(rows("SELECT CONNID, FLDATE FROM SFLIGHT WHERE PRICE > 500 AND PRICE < 870 ORDER BY 1, 2"), rows(combined));
    assertEquals(4, rows(combined).size());
  }

  @Test
  void rangeCriteriaCombineKeepsTheOtherConditions() throws Exception {
    // the BETWEEN beside the range criteria of PRICE stays in the WHERE
    assertEquals(List.of("0400", "0401"), rows("SELECT CONNID FROM SFLIGHT WHERE PRICE > 300 AND PRICE > 500 "
        + "AND SEATSOCC BETWEEN 300 AND 330 ORDER BY 1"));
  }

  @Test
  void distinctOverAComputedColumnOrdersByTheAlias() throws Exception {
    assertEquals(List.of("UA|usd", "SQ|sgd", "LH|eur", "AF|eur", "AA|usd"),
        rows("SELECT DISTINCT CARRID AS K, LOWER(CURRCODE) AS N FROM SCARR ORDER BY K DESC"));
  }

  @Test
  void explainReturnsThePlanTree() throws Exception {
    List<String> plan = rows("EXPLAIN SELECT CONNID AS C FROM SFLIGHT WHERE CARRID = 'LH' AND PRICE > 300 AND PRICE > 500 ORDER BY C LIMIT 2");
    assertEquals(List.of("[#1] SELECT (phase=query execution)",
        "+-- query: SELECT CONNID AS C FROM SFLIGHT WHERE CARRID = 'LH' AND PRICE > 500 ORDER BY CONNID ASC LIMIT 2",
        "+-- info: as written: SELECT CONNID AS C FROM SFLIGHT WHERE CARRID = 'LH' AND PRICE > 300 AND PRICE > 500 ORDER BY C ASC LIMIT 2",
        "+-- info: 2 rows",
        "`-- [#2] RFCGETTABLE SFLIGHT (phase=query execution)",
        "    +-- query: SELECT CONNID, CARRID, PRICE FROM SFLIGHT WHERE CARRID = 'LH' AND PRICE > 500",
        "    +-- Pushing_Level: None", "    +-- element: Where", "    +-- element: OrderBy: CONNID ASC",
        "    `-- element: Limit: 2"), plan);
    assertTrue(rows("EXPLAIN SELECT f.CONNID FROM SFLIGHT f, SCARR c WHERE c.CARRID = f.CARRID")
        .containsAll(List.of("+-- [#2] RFCGETTABLE SFLIGHT (phase=query execution)", "`-- [#3] RFCGETTABLE SCARR (phase=query execution)")));
  }

  @Test
  void aClauseOnAnAnalyticDimensionOutsideTheProjectionFails() throws Exception {
    MetadataSource metadata = new MetadataSource() {
      public String get(String name) {
        return null;
      }

      public ColumnMetadata[] getColumns(String catalog, String schema, String table) {
        ColumnMetadata region = new ColumnMetadata();
        region.name = "REGION";
        region.source = new ColumnDescriptor2("REGION", java.sql.Types.VARCHAR, 0);
        region.source.setAttribute("other:analyticDimension", "SALES".equals(table) ? "true" : "false");
        return new ColumnMetadata[] {region};
      }
    };
    SelectStatement select = (SelectStatement) parse("SELECT AMOUNT FROM SALES WHERE REGION = 'EU'");
    QueryContext query = new QueryContext(new QueryNode(select), metadata);
    ColumnClause region = new ColumnClause(((ComparisonExpression) select.getWhere()).getLeft());
    QueryException e = assertThrows(QueryException.class, () -> ClauseValidator.validateClause(region, query, ClauseType.Where));
    assertEquals(393220, e.getCode());
    assertTrue(e.getMessage().startsWith("The query cannot be supported because the Where clause references column 'REGION' in table 'SALES'"));
    ClauseValidator.validateClause(new ColumnClause(new ColumnReference(null, "AMOUNT")), query, ClauseType.Where);
  }

  @Test
  void predicateAndFormulaRules() throws Exception {
    assertEquals("SELECT X FROM T WHERE X = 'abc' AND Y NOT LIKE 'a%' AND Y <> 'b'",
        rewritten("SELECT X FROM T WHERE X LIKE 'abc' AND Y NOT LIKE 'a%' AND Y NOT LIKE 'b'"));
    assertEquals("SELECT X FROM T WHERE Y = 1", rewritten("SELECT X FROM T WHERE X IS NOT NULL AND Y = 1"));
    assertEquals("SELECT X FROM T WHERE 1 BETWEEN 1 AND 0", rewritten("SELECT X FROM T WHERE X IS NULL"));
    assertEquals("SELECT c.CARRNAME FROM SCARR c INNER JOIN SPFLI p ON p.CARRID = c.CARRID WHERE p.CONNID IN (1, 2)",
        rewritten("SELECT c.CARRNAME FROM SCARR c JOIN SPFLI p ON p.CARRID = c.CARRID AND p.CONNID IN (1, 2)"));
    assertEquals("SELECT CONCAT(X, Y, 'z') AS c FROM T", rewritten("SELECT X || Y || 'z' AS c FROM T"));
    assertEquals("SELECT COUNT(*) FROM T", rewritten("SELECT DISTINCT COUNT(*) FROM T LIMIT 5"));
    assertEquals("SELECT X * 2 AS D, X * 2 + 1 AS E FROM T", rewritten("SELECT X * 2 AS D, D + 1 AS E FROM T"));
    assertEquals("NOT needs a condition, not 'a'.", assertThrows(QueryException.class,
        () -> rewritten("SELECT X FROM T WHERE NOT 'a'")).getMessage());
    assertEquals("The aggregate COUNT(*) can't be used in WHERE or ON; use HAVING.", assertThrows(QueryException.class,
        () -> rewritten("SELECT X FROM T WHERE COUNT(*) > 1")).getMessage());

    assertEquals(List.of("490.00|491.00"), rows("SELECT PRICE * 2 AS D, D + 1 AS E FROM SFLIGHT WHERE CONNID LIKE '2402'"));
    assertEquals(List.of("9"), rows("SELECT COUNT(*) FROM SFLIGHT WHERE CARRID IS NOT NULL"));
  }

  @Test
  void oneStatementLooksUpEachTableOnce() throws Exception {
    List<String> lookups = new ArrayList<>();
    MetadataSource counted = new MetadataSource() {
      public String get(String name) {
        return null;
      }

      public ColumnMetadata[] getColumns(String catalog, String schema, String table) throws Exception {
        lookups.add(table);
        return SCOPE.getColumns(catalog, schema, table);
      }
    };
    Statement s = parse("SELECT * FROM T a, T b WHERE a.X = b.X AND b.Y IN (SELECT Y FROM T) ORDER BY a.Y");
    new RuleRunner(new CachingMetaData(counted)).rewrite(s);
    assertEquals(List.of("T"), lookups);
  }
}
