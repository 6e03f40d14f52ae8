package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// The rules on parsed statements, where the SQL text they leave is the point.
class RewriteRuleTest {

  static String sql(Object node) throws Exception {
    return IdentifierFormatter.getInstance().format(node);
  }

  static Statement parse(String sql) {
    return QueryRequest.parse(sql, ParserContext.defaults()).getStatement();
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
}
