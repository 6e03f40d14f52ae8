package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

// The target databases' SQL written from parsed statements.
class DialectTest {
    private static QueryRequest parse(String sql) {
        return QueryRequest.parse(sql, ParserContext.defaults());
    }

    @Test
    void oraclePagesWithRownumAndMerges() throws Exception {
        OracleDialect oracle = new OracleDialect();
        String inner = "SELECT CARRID, PRICE FROM SFLIGHT WHERE PRICE > 500 ORDER BY PRICE DESC";
        String paged = "SELECT * FROM ( SELECT \"SQL\".*, ROWNUM \"ROW_NUMBER\" FROM (" + inner + ") \"SQL\" ) WHERE \"ROW_NUMBER\" ";
        assertEquals(paged + "> 20 and \"ROW_NUMBER\" <= 30", oracle.buildSelect(parse(inner + " LIMIT 10 OFFSET 20")));
        assertEquals(paged + "<= 10", oracle.buildSelect(parse(inner + " LIMIT 10")));
        assertEquals(paged + "> 20", oracle.buildSelect(parse(inner + " OFFSET 20")));
        assertEquals(inner, oracle.buildSelect(parse(inner)));
        assertEquals("MERGE INTO T A USING S B ON (A.\"K\"=B.\"K\") WHEN MATCHED THEN UPDATE SET A.\"V\"=B.\"V\" "
                + "WHEN NOT MATCHED THEN INSERT (\"K\",\"V\") VALUES (B.\"K\",B.\"V\")",
                oracle.buildMergeStatement("T", "S", List.of("K", "V"), new int[] {0}));
        assertTrue(oracle.buildMergeStatement("T", "S", List.of("K"), new int[0]).startsWith("MERGE INTO T A USING S B ON (1=0) WHEN"));
        assertEquals(1, oracle.convertValue(true, java.sql.Types.BOOLEAN));
        assertEquals("'O''Brien & Co'", oracle.formatValue("O'Brien & Co"));
    }

    @Test
    void singleStoreUpdatesTheColumnsThatAreNoKey() throws Exception {
        SingleStoreUpsertDialect dialect = new SingleStoreUpsertDialect();
        assertEquals("INSERT INTO T SELECT * FROM S AS B ON DUPLICATE KEY UPDATE \"V\"=VALUES(\"V\"),\"W\"=VALUES(\"W\")",
                dialect.buildMergeStatement("T", "S", List.of("K", "V", "W"), new int[] {0}));
        assertEquals("INSERT INTO T SELECT * FROM S AS B ", dialect.buildMergeStatement("T", "S", List.of("K"), new int[] {0}));
    }

    @Test
    void sqlAnywhereWritesAlterActionsAndTop() throws Exception {
        SqlAnywhereAlterFormatter formatter = new SqlAnywhereAlterFormatter();
        assertEquals("ALTER TABLE SFLIGHT ALTER [PRICE] DECIMAL(15,2), DROP [SEATS]]MAX], RENAME [SEATSOCC] TO [OCCUPIED], "
                + "RENAME [FLIGHTS], ADD NOTE VARCHAR(20)", formatter.format(parse("ALTER TABLE SFLIGHT ALTER PRICE DECIMAL(15, 2), "
                + "DROP COLUMN \"SEATS]MAX\", RENAME SEATSOCC TO OCCUPIED, RENAME TO FLIGHTS, ADD NOTE VARCHAR(20)").getStatement()));
        assertEquals("SELECT TOP 10 START AT 21 CARRID FROM SFLIGHT ORDER BY CARRID ASC",
                formatter.format(parse("SELECT CARRID FROM SFLIGHT ORDER BY CARRID LIMIT 10 OFFSET 20").getStatement()));
        assertEquals("SELECT TOP 5 CARRID FROM SFLIGHT", formatter.format(parse("SELECT CARRID FROM SFLIGHT LIMIT 5").getStatement()));
        ConversionException e = assertThrows(ConversionException.class, () -> formatter.formatAction(
                new AlterColumnAction(AlterActionType.DROP_COLUMN, new ColumnList<>())));
        assertEquals("Drop column action must have one column definition.", e.getMessage());
    }
}
