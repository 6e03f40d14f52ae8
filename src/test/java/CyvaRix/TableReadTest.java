package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

// Table reads against the stand-in SAP: the paged RFC_READ_TABLE read (SapTableReader2), the count
// (ReadTableFunction) and the per-system detection of the read function's features (TableReadBase.configure).
class TableReadTest {
    private static final String SAP = "ConnectionType=JCo;Host=localhost;SystemNumber=00;Client=001;User=DEVELOPER;Password=Down1oad";

    // Runs an operation with the connection's SAP settings and the given arguments; returns the pushed items.
    private static List<RfcIterator> run(Connection2 conn, Operation op, String... args) throws Exception {
        Map<String, Object> vars = new HashMap<>();
        vars.put("connection", conn);
        ItemData input = new ItemData();
        ItemWrapper in = new ItemWrapper(input);
        in.setWritable(true);
        SapConnectionSetup.applyConnectionParams(in, conn);
        for (int i = 0; i < args.length; i += 2) {
            in.set(args[i], args[i + 1]);
        }
        List<RfcIterator> rows = new ArrayList<>();
        new ExecutionContext(conn.getConnectionString(), vars)
                .call(op, input, (ctx, item) -> rows.add(new ItemWrapper(ItemData.copy(item, true))), null, null);
        return rows;
    }

    // The trimmed values of the columns, one string per row.
    private static List<String> rows(List<RfcIterator> rows, String... columns) throws Exception {
        List<String> result = new ArrayList<>();
        for (RfcIterator r : rows) {
            StringBuilder b = new StringBuilder();
            for (String c : columns) {
                b.append(b.length() > 0 ? " " : "").append(r.getValue(c).trim());
            }
            result.add(b.toString());
        }
        return result;
    }

    @Test
    void pagedReadSkipsAndLimitsTheRowsOptionsSelect() throws Exception {
        List<RfcIterator> page = run(new Connection2(SAP), new SapTableReader2(), "Table", "sflight",
                "Cols", "CARRID,CONNID,FLDATE,SEATSOCC", "Query", "CARRID = 'LH' AND SEATSOCC > 150",
                "RowIndex", "1", "RowCount", "2");
        assertEquals(List.of("LH 0400 20250210 298", "LH 0401 20250112 320"),
                rows(page, "carrid", "connid", "fldate", "seatsocc"));
    }

    @Test
    void longWhereAndDelimitedRowsKeepEachField() throws Exception {
        // More than 72 characters of WHERE, with blanks inside a literal; each field cut at the delimiter.
        String where = "CITYFROM = 'FRANKFURT' AND ( CITYTO = 'NEW YORK' OR CITYTO = 'SAN FRANCISCO' ) AND CARRID <> 'AA'";
        assertTrue(where.length() > 72);
        List<RfcIterator> page = run(new Connection2(SAP + ";ReadTableDelimiter=|"), new SapTableReader2(),
                "Table", "SPFLI", "Cols", "CARRID,CITYTO,CONNID", "Query", where);
        assertEquals(List.of("LH NEW YORK 0400", "UA SAN FRANCISCO 0941"), rows(page, "CARRID", "CITYTO", "CONNID"));
        assertEquals("SAN FRANCISCO", page.get(1).getValue("CITYTO").trim());

        // A literal longer than an OPTIONS line goes on in the next line.
        String longName = "Lufthansa " + "x".repeat(90);
        List<RfcIterator> others = run(new Connection2(SAP), new SapTableReader2(), "Table", "SCARR", "Cols", "CARRID",
                "Query", "CARRNAME <> '" + longName + "' AND CURRCODE = 'EUR'");
        assertEquals(List.of("AF", "LH"), rows(others, "CARRID"));
    }

    @Test
    void pagedReadOverSoap() throws Exception {
        standin.sap.SoapRfcServer soap = standin.sap.SoapRfcServer.start(0);
        try {
            Connection2 conn = new Connection2("RFCUrl=" + soap.getUrl() + ";Client=001;User=DEVELOPER;Password=Down1oad");
            List<RfcIterator> page = run(conn, new SapTableReader2(), "Table", "SFLIGHT", "Cols", "CONNID,FLDATE,PRICE",
                    "Query", "CARRID = 'LH'", "RowIndex", "2", "RowCount", "5");
            assertEquals(List.of("0401 20250112 666.00", "2402 20250301 245.00"), rows(page, "CONNID", "FLDATE", "PRICE"));
        } finally {
            soap.stop();
        }
    }

    @Test
    void customReadFunctionSortsAndReturnsEtData() throws Exception {
        Connection2 conn = new Connection2(SAP + ";ReadTableFunction=Z_CUSTOM_READ_TABLE");
        List<RfcIterator> page = run(conn, new SapTableReader2(), "Table", "SFLIGHT", "Cols", "CARRID,CONNID,SEATSOCC",
                "Query", "CURRENCY = 'USD'", "USE_ET_DATA_4_RETURN", "true", "SupportOrderBy", "true",
                "OrderBy", "SEATSOCC DESCENDING");
        assertEquals(List.of("AA 0017 372", "AA 0017 361", "AA 0064 270", "UA 0941 188"),
                rows(page, "CARRID", "CONNID", "SEATSOCC"));
    }

    @Test
    void secondReadOnTheConnectionUsesItsOwnFields() throws Exception {
        Connection2 conn = new Connection2(SAP);
        run(conn, new SapTableReader2(), "Table", "SFLIGHT", "Cols", "CARRID,CONNID,FLDATE", "RowCount", "1");
        assertNotNull(conn.getContext().get("sapclient"));
        List<RfcIterator> carriers = run(conn, new SapTableReader2(), "Table", "SCARR", "Cols", "CARRNAME,CARRID",
                "Query", "CURRCODE = 'EUR'");
        assertEquals(List.of("AF Air France", "LH Lufthansa"), rows(carriers, "CARRID", "CARRNAME"));
    }

    @Test
    void countGoesThroughTheReadFunction() throws Exception {
        Connection2 conn = new Connection2(SAP + ";ReadTableFunction=Z_CUSTOM_READ_TABLE");
        List<RfcIterator> count = run(conn, new ReadTableFunction(), "Table", "SFLIGHT", "Query", "CARRID = 'LH'");
        assertEquals(1, count.size());
        assertEquals("4", count.get(0).getValue("Count"));
    }

    // TableReadBase.configure as the table operations call it first.
    private static RfcIterator configure(Connection2 conn) throws Exception {
        RfcIterator[] params = new RfcIterator[1];
        run(conn, new Operation() {
            @Override
            public String getLangMap() {
                return "";
            }

            @Override
            public void execute(FunctionArguments args) throws ConversionException {
                new TableReadBase().configure(args);
                params[0] = args.getParameters();
            }
        });
        return params[0];
    }

    @Test
    void readFunctionFeaturesAreDetectedOncePerSystem() throws Exception {
        Connection2 custom = new Connection2(SAP + ";ReadTableFunction=Z_CUSTOM_READ_TABLE");
        RfcIterator params = configure(custom);
        assertEquals("true", params.getValue("USE_ET_DATA_4_RETURN"));
        assertEquals("true", params.getValue("SupportOrderBy"));
        assertEquals("false", params.getValue("GET_SORTED"));
        String key = TableReadBase.SYS_INFO_KEY + "_" + custom.getSystemId();
        ExecutionOptions options = (ExecutionOptions) custom.getCache().get(key);
        assertNotNull(options);
        configure(custom);
        assertSame(options, custom.getCache().get(key));

        RfcIterator standard = configure(new Connection2(SAP));
        assertEquals("false", standard.getValue("USE_ET_DATA_4_RETURN"));
        assertEquals("false", standard.getValue("SupportOrderBy"));
    }

    @Test
    void streamModeNeedsAReadFunctionWithCallback() throws Exception {
        Exception e = assertThrows(Exception.class, () -> configure(new Connection2(SAP + ";ReadMode=stream")));
        assertTrue(e.getMessage().contains("CALLBACK_FM"), e.getMessage());
    }

    @Test
    void sapErrorsReachTheCaller() throws Exception {
        Exception table = assertThrows(Exception.class,
                () -> run(new Connection2(SAP), new SapTableReader2(), "Table", "ZNO_SUCH_TABLE"));
        assertTrue(table.getMessage().contains("TABLE_NOT_AVAILABLE"), table.getMessage());
        Exception field = assertThrows(Exception.class,
                () -> run(new Connection2(SAP), new SapTableReader2(), "Table", "SCARR", "Cols", "CARRID,NOFIELD"));
        assertTrue(field.getMessage().contains("FIELD_NOT_VALID"), field.getMessage());
        Exception count = assertThrows(Exception.class, () -> run(new Connection2(SAP + ";ReadTableFunction=Z_CUSTOM_READ_TABLE"),
                new ReadTableFunction(), "Table", "ZNO_SUCH_TABLE"));
        assertTrue(count.getMessage().contains("TABLE_NOT_AVAILABLE"), count.getMessage());
    }

    // ---- RFCGETTABLE (SapTableReader3 over ReadTableQuery), RETRIEVEDATA, and what SapTableSourceAdapter pushes down ----

    private static QueryRequest sql(String text) {
        return QueryRequest.parse(text, ParserContext.defaults());
    }

    // An operation by name on a parsed query, with the variables the engine gives it; returns the pushed rows.
    private static List<RfcIterator> read(Connection2 conn, String op, QueryRequest query, String... args) throws Exception {
        return conn.operation(op, query, conn.getContext(), args);
    }

    // The values of the columns of row-mode rows (through their column map), one string per row.
    private static List<String> cells(List<RfcIterator> rows, String... columns) {
        List<String> result = new ArrayList<>();
        for (RfcIterator r : rows) {
            StringBuilder b = new StringBuilder();
            for (String c : columns) {
                Integer at = r.getColumnMap().get(c.toLowerCase());
                assertNotNull(at, "no column " + c + " in " + r.getColumnMap());
                b.append(b.length() > 0 ? " " : "").append(r.getRow().get(at));
            }
            result.add(b.toString());
        }
        return result;
    }

    private static ReadResult pushdown(Connection2 conn, String text) {
        SapTableSourceAdapter source = new SapTableSourceAdapter();
        source.setContext(conn);
        return source.evaluate(sql(text).getSelect());
    }

    @Test
    void rfcGetTableReadsTheParsedQueryWithTypedValues() throws Exception {
        List<RfcIterator> rows = read(new Connection2(SAP), "sapadoRFCGetTable",
                sql("SELECT CARRID, CONNID, FLDATE, PRICE, SEATSOCC FROM SFLIGHT WHERE CARRID = 'LH' AND SEATSOCC > 150"));
        assertEquals(List.of("LH 0400 2025-01-10 666.00 310", "LH 0400 2025-02-10 666.00 298", "LH 0401 2025-01-12 666.00 320"),
                cells(rows, "CARRID", "CONNID", "FLDATE", "PRICE", "SEATSOCC"));
        List<RfcIterator> times = read(new Connection2(SAP), "sapadoRFCGetTable",
                sql("SELECT CONNID, DEPTIME, FLTIME FROM SPFLI WHERE CARRID = 'LH' AND CONNID = '0401'"));
        assertEquals(List.of("0401 18:30:00 435"), cells(times, "CONNID", "DEPTIME", "FLTIME"));
    }

    @Test
    void pagesAreReadUntilTheLimitOrTheLastRow() throws Exception {
        Connection2 conn = new Connection2(SAP + ";PageSize=2");
        QueryRequest five = sql("SELECT CARRID, CONNID, FLDATE FROM SFLIGHT WHERE CARRID <> 'SQ' LIMIT 5");
        // One call of RFCGETTABLE reads one page; its last row says where the next one starts.
        List<RfcIterator> page = read(conn, "sapadoRFCGetTable", five);
        assertEquals(List.of("null", "2"), cells(page, "rows@next"));
        List<RfcIterator> second = read(conn, "sapadoRFCGetTable", five, "rows@next", "2");
        assertEquals(List.of("AA 0064 2025-01-20", "LH 0400 2025-01-10"), cells(second, "CARRID", "CONNID", "FLDATE"));
        // RETRIEVEDATA follows the pages: exactly the first five matching rows, typed, without the page column.
        List<RfcIterator> all = read(conn, "sapadoRetrieveData", five);
        assertEquals(List.of("AA 0017 2025-01-15", "AA 0017 2025-02-15", "AA 0064 2025-01-20", "LH 0400 2025-01-10",
                "LH 0400 2025-02-10"), cells(all, "CARRID", "CONNID", "FLDATE"));
        assertNull(all.get(1).getColumnMap().get("rows@next"));
        assertEquals("2025-01-15", all.get(0).getValue("FLDATE"));
        // Without a limit, until the rows run out (8 rows, pages of 2); an OFFSET skips rows.
        assertEquals(8, read(conn, "sapadoRetrieveData", sql("SELECT CARRID FROM SFLIGHT WHERE CARRID <> 'SQ'")).size());
        assertEquals(List.of("LH 0401", "LH 2402", "UA 0941"), cells(read(conn, "sapadoRetrieveData",
                sql("SELECT CARRID, CONNID FROM SFLIGHT WHERE CARRID <> 'SQ' LIMIT 10 OFFSET 5")), "CARRID", "CONNID"));
    }

    @Test
    void countQueryGoesThroughTheReadFunction() throws Exception {
        Connection2 custom = new Connection2(SAP + ";ReadTableFunction=Z_CUSTOM_READ_TABLE");
        List<RfcIterator> count = read(custom, "sapadoRFCGetTable", sql("SELECT COUNT(*) AS n FROM SFLIGHT WHERE CARRID = 'LH'"));
        assertEquals(1, count.size());
        assertEquals("4", count.get(0).getValue("n"));
        // RFC_READ_TABLE cannot count unless the server is said to: the error says what to install.
        Exception e = assertThrows(Exception.class,
                () -> read(new Connection2(SAP), "sapadoRFCGetTable", sql("SELECT COUNT(*) FROM SFLIGHT")));
        assertTrue(e.getMessage().contains("Z_CUSTOM_READ_TABLE"), e.getMessage());
    }

    @Test
    void readOfAnUnknownTableFailsWithSapsError() throws Exception {
        Exception e = assertThrows(Exception.class,
                () -> read(new Connection2(SAP), "sapadoRFCGetTable", sql("SELECT * FROM ZNO_SUCH_TABLE")));
        assertTrue(e.getMessage().contains("NOT_FOUND") || e.getMessage().contains("TABLE_NOT_AVAILABLE"), e.getMessage());
        Exception column = assertThrows(Exception.class, () -> read(new Connection2(SAP), "sapadoRFCGetTable",
                sql("SELECT CARRID FROM SFLIGHT WHERE NOSUCHFIELD = 'X'")));
        assertTrue(column.getMessage().contains("NOSUCHFIELD"), column.getMessage());
    }

    @Test
    void adapterSaysWhichPartsArePushedDown() throws Exception {
        Connection2 conn = new Connection2(SAP);
        ReadResult all = pushdown(conn, "SELECT CARRID, CONNID FROM SFLIGHT WHERE CARRID = 'LH' AND SEATSOCC > 150 LIMIT 2");
        assertTrue(all.isTableAccepted() && all.isWherePushed() && all.isLimitPushed());
        assertEquals(2, all.getPushedConditions().size());
        assertEquals(2, all.getQuery().getLimit());

        // BETWEEN is not written into OPTIONS: the rest of the AND is, and the engine filters, sorts and limits
        // the rows read with the query the adapter gives (the columns all parts of the query need).
        ReadResult part = pushdown(conn,
                "SELECT CARRID FROM SFLIGHT WHERE CARRID = 'LH' AND SEATSOCC BETWEEN 290 AND 315 ORDER BY FLDATE LIMIT 1");
        assertFalse(part.isWherePushed() || part.isLimitPushed() || part.isOrderByPushed());
        assertEquals(1, part.getPushedConditions().size());
        assertEquals(-1, part.getQuery().getLimit());
        assertEquals(List.of("LH 2025-01-10 310", "LH 2025-02-10 298", "LH 2025-01-12 320", "LH 2025-03-01 150"),
                cells(read(conn, "sapadoRetrieveData", part.getRequest()), "CARRID", "FLDATE", "SEATSOCC"));

        // A part whose AND holds an unsupported comparison is not taken at all, nor an OR group with one.
        ReadResult not = pushdown(conn, "SELECT CARRID FROM SFLIGHT WHERE NOT (CARRID = 'LH' AND SEATSOCC > SEATSMAX)");
        assertTrue(not.getPushedConditions().isEmpty());
        assertNull(not.getQuery().getWhere());
        ReadResult or = pushdown(conn,
                "SELECT CARRID FROM SFLIGHT WHERE (CARRID = 'LH' OR SEATSOCC BETWEEN 1 AND 2) AND CURRENCY = 'EUR'");
        assertEquals(1, or.getPushedConditions().size());
        assertEquals("CURRENCY", ((ComparisonExpression) or.getPushedConditions().get(0)).getLeft().getName());
    }

    @Test
    void countIsPushedOnlyWhenTheReadFunctionCounts() throws Exception {
        ReadResult standard = pushdown(new Connection2(SAP), "SELECT COUNT(*) FROM SFLIGHT WHERE CARRID = 'LH'");
        assertFalse(standard.isCountPushed());
        assertTrue(standard.isWherePushed());
        assertEquals(4, read(new Connection2(SAP), "sapadoRetrieveData", standard.getRequest()).size());
        assertFalse(pushdown(new Connection2(SAP), "SELECT COUNT(*) FROM SFLIGHT WHERE SEATSOCC BETWEEN 1 AND 300")
                .isWherePushed());
        ReadResult custom = pushdown(new Connection2(SAP + ";ReadTableFunction=Z_CUSTOM_READ_TABLE"),
                "SELECT COUNT(*) FROM SFLIGHT WHERE CARRID = 'LH'");
        assertTrue(custom.isCountPushed());
        List<RfcIterator> count = read(new Connection2(SAP + ";ReadTableFunction=Z_CUSTOM_READ_TABLE"), "sapadoRetrieveData",
                custom.getRequest());
        assertEquals(1, count.size());
        assertEquals("4", count.get(0).getValue("COUNT"));
        // ... and not when part of the WHERE stays with the engine.
        assertFalse(pushdown(new Connection2(SAP + ";ReadTableFunction=Z_CUSTOM_READ_TABLE"),
                "SELECT COUNT(*) FROM SFLIGHT WHERE SEATSOCC BETWEEN 1 AND 300").isCountPushed());
    }

    @Test
    void whereRulesReachOptions() throws Exception {
        Connection2 conn = new Connection2(SAP);
        // Dates in SQL form become SAP dates; LIKE, IN and an alias-qualified column go as they are.
        assertEquals(List.of("LH 0400 2025-02-10", "LH 2402 2025-03-01"), cells(read(conn, "sapadoRFCGetTable",
                sql("SELECT f.CARRID, f.CONNID, f.FLDATE FROM SFLIGHT f WHERE f.FLDATE >= '2025-02-01' "
                        + "AND PLANETYPE LIKE 'A3%' AND CURRENCY IN ('EUR', 'USD')")), "CARRID", "CONNID", "FLDATE"));
        // IS NULL is SAP's initial value; UPPER of a column is sent as a function of the field.
        assertEquals(List.of("AA 0017", "AA 0064"), cells(read(conn, "sapadoRFCGetTable",
                sql("SELECT CARRID, CONNID FROM SPFLI WHERE FLTYPE IS NULL AND UPPER(CARRID) = 'AA'")), "CARRID", "CONNID"));
    }

    @Test
    void partsSapCannotTakeStayOutOfOptions() throws Exception {
        Connection2 conn = new Connection2(SAP);
        // A NOT over a BETWEEN, or a comparison on a function RFC_READ_TABLE can't take, is left to the engine:
        // the read gets the rows of the rest of the WHERE (of none), not an invalid OPTIONS text.
        assertEquals(cells(read(conn, "sapadoRFCGetTable", sql("SELECT CARRID, CONNID FROM SFLIGHT")), "CARRID", "CONNID"),
                cells(read(conn, "sapadoRFCGetTable", sql("SELECT CARRID, CONNID FROM SFLIGHT WHERE NOT (SEATSOCC BETWEEN 1 AND 300)")),
                        "CARRID", "CONNID"));
        assertEquals(List.of("LH 0400", "LH 0400", "LH 0401", "LH 2402"), cells(read(conn, "sapadoRFCGetTable",
                sql("SELECT CARRID, CONNID FROM SFLIGHT WHERE CARRID = 'LH' AND LEFT(CONNID, 1) = '0'")), "CARRID", "CONNID"));
    }

    @Test
    void dayPastTheEndOfItsMonthIsNoDate() throws Exception {
        TableReadBase base = new TableReadBase();
        assertNull(base.formatDate("20250230", 0, 0));
        assertNull(base.formatDate("20250431", 0, 0));
        assertEquals("2024-02-29", base.formatDate("20240229", 0, 0));
    }

    @Test
    void untrimmedKeyColumnKeepsTheRowsSapSelected() throws Exception {
        List<String> rows = new ArrayList<>();
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:sap:" + SAP + ";TrimStrings=None");
             java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT CARRID, CONNID FROM SPFLI WHERE CARRID = 'AA'")) {
            while (rs.next()) {
                rows.add(rs.getString(1) + "|" + rs.getString(2));
            }
        }
        // still padded as SAP gives them
        assertEquals(List.of("AA |0017", "AA |0064"), rows);
    }

    @Test
    void keyPaginationContinuesAfterTheLastKey() throws Exception {
        Connection2 conn = new Connection2(SAP + ";ReadTableFunction=Z_CUSTOM_READ_TABLE;PaginationScheme=Key;PageSize=4");
        List<RfcIterator> rows = read(conn, "sapadoRetrieveData", sql("SELECT CARRID, CONNID, FLDATE FROM SFLIGHT"));
        assertEquals(List.of("AA 0017 2025-01-15", "AA 0017 2025-02-15", "AA 0064 2025-01-20", "LH 0400 2025-01-10",
                "LH 0400 2025-02-10", "LH 0401 2025-01-12", "LH 2402 2025-03-01", "SQ 0002 2025-01-25", "UA 0941 2025-01-18"),
                cells(rows, "CARRID", "CONNID", "FLDATE"));
    }

    @Test
    void executeOperationRunsTheNamedOperation() throws Exception {
        Connection2 conn = new Connection2(SAP);
        QueryRequest query = sql("SELECT CARRID, CARRNAME FROM SCARR WHERE CURRCODE = 'USD'");
        assertEquals(List.of("AA American Airlines", "UA United Airlines"),
                cells(read(conn, "sapadoExecuteOperation", query, "Operation", "RFCGETTABLE"), "CARRID", "CARRNAME"));
        Exception e = assertThrows(Exception.class, () -> read(conn, "sapadoExecuteOperation", query, "Operation", "NOSUCHOP"));
        assertTrue(e.getMessage().contains("NOSUCHOP"), e.getMessage());
    }
}
