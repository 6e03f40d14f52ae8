package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

// Function modules and BAPIs as procedures (EXECUTEFUNCTION, LISTPROCEDUREPARAMETERS, LISTPROCEDURES) and
// transactions (TRANSACTION), through the operations by name against the stand-in SAP.
class FunctionCallTest {
    private static final String SAP = "ConnectionType=JCo;Host=localhost;SystemNumber=00;Client=001;User=DEVELOPER;Password=Down1oad";
    private static final String JANUARY = "[{\"SIGN\":\"I\",\"OPTION\":\"BT\",\"LOW\":\"2025-01-01\",\"HIGH\":\"2025-01-31\"}]";

    // Runs the operation with the SQL statement as "query" (when given) and the name/value arguments.
    private static List<RfcIterator> call(Connection2 conn, String op, String sql, String... args) throws Exception {
        return conn.operation(op, sql == null ? null : QueryRequest.parse(sql, ParserContext.defaults()), conn.getContext(), args);
    }

    private static List<RfcIterator> exec(Connection2 conn, String sql) throws Exception {
        return call(conn, "sapadoExecuteFunction", sql);
    }

    private static List<RfcIterator> table(List<RfcIterator> rows, String name) throws Exception {
        List<RfcIterator> list = new ArrayList<>();
        for (RfcIterator r : rows) {
            if (name.equals(r.getValue("RESULT_TABLE"))) {
                list.add(r);
            }
        }
        return list;
    }

    private static List<String> flights(List<RfcIterator> rows) throws Exception {
        List<String> list = new ArrayList<>();
        for (RfcIterator r : table(rows, "FLIGHT_LIST")) {
            list.add(r.getValue("FLIGHT_LIST_AIRLINEID") + " " + r.getValue("FLIGHT_LIST_CONNECTID") + " "
                    + r.getValue("FLIGHT_LIST_FLIGHTDATE"));
        }
        return list;
    }

    private static RfcIterator row(List<RfcIterator> rows, String key, String value) throws Exception {
        for (RfcIterator r : rows) {
            if (value.equals(r.getValue(key))) {
                return r;
            }
        }
        return null;
    }

    // The booking numbers of LH 0400 on 2025-02-10, read with RFC_READ_TABLE as a procedure (as numbers: the
    // client reads a NUMC export without its leading zeros).
    private static List<String> bookings(Connection2 conn) throws Exception {
        List<String> ids = new ArrayList<>();
        for (RfcIterator r : table(exec(conn, "EXEC RFC_READ_TABLE @QUERY_TABLE = 'SBOOK', "
                + "@OPTIONS = '[{\"TEXT\":\"CARRID = ''LH'' AND CONNID = ''0400'' AND FLDATE = ''20250210''\"}]', "
                + "@FIELDS = '[{\"FIELDNAME\":\"BOOKID\"}]'"), "DATA")) {
            ids.add(Long.toString(Long.parseLong(r.getValue("DATA_WA").trim())));
        }
        return ids;
    }

    // Books a seat on LH 0400 on 2025-02-10; returns the booking number.
    private static String book(Connection2 conn, String passenger) throws Exception {
        List<RfcIterator> rows = exec(conn, "EXEC BAPI_FLBOOKING_CREATEFROMDATA @BOOKING_DATA = '{\"AIRLINEID\":\"LH\",\"CONNECTID\":\"0400\","
                + "\"FLIGHTDATE\":\"2025-02-10\",\"CUSTOMERID\":\"00000012\",\"CLASS\":\"Y\",\"PASSNAME\":\"" + passenger + "\"}'");
        for (RfcIterator r : rows) {
            if (r.getValue("BOOKINGNUMBER") != null) {
                return r.getValue("BOOKINGNUMBER");
            }
        }
        return null;
    }

    private static String transaction(Connection2 conn, String verb, String... args) throws Exception {
        String[] all = new String[args.length + 2];
        all[0] = "Verb";
        all[1] = verb;
        System.arraycopy(args, 0, all, 2, args.length);
        List<RfcIterator> rows = call(conn, "sapadoTransaction", null, all);
        return rows.isEmpty() ? null : rows.get(0).getValue("autocommit");
    }

    @Test
    void bapiWithImportAndTableGivesTheRowsTheStandInComputed() throws Exception {
        List<RfcIterator> rows = exec(new Connection2(SAP),
                "EXEC BAPI_FLIGHT_GETLIST @AIRLINE = 'LH', @DATE_RANGE = '" + JANUARY + "'");
        // the January flights of LH, dates typed as dates both ways (NUMC comes without its leading zeros)
        assertEquals(List.of("LH 400 2025-01-10", "LH 401 2025-01-12"), flights(rows));
        assertEquals("Lufthansa", table(rows, "FLIGHT_LIST").get(0).getValue("FLIGHT_LIST_AIRLINE"));
        RfcIterator ret = table(rows, "RETURN").get(0);
        assertEquals("S", ret.getValue("RETURN_TYPE"));
        assertEquals("2 flight(s) selected", ret.getValue("RETURN_MESSAGE").trim());
    }

    @Test
    void tableArgumentAsXmlOrTemporaryTableGivesTheSameRows() throws Exception {
        Connection2 conn = new Connection2(SAP);
        List<String> xml = flights(exec(conn, "EXEC BAPI_FLIGHT_GETLIST @AIRLINE = 'LH', @DATE_RANGE = "
                + "'<DATE_RANGE><row><SIGN>I</SIGN><OPTION>BT</OPTION><LOW>2025-01-01</LOW><HIGH>2025-01-31</HIGH></row></DATE_RANGE>'"));
        conn.getDestination().addRow("RANGES#TEMP", Map.of("SIGN", "I", "OPTION", "BT", "LOW", "2025-01-01", "HIGH", "2025-01-31"));
        List<String> temp = flights(exec(conn, "EXEC BAPI_FLIGHT_GETLIST @AIRLINE = 'LH', @DATE_RANGE = 'RANGES#TEMP'"));
        assertEquals(List.of("LH 400 2025-01-10", "LH 401 2025-01-12"), xml);
        assertEquals(xml, temp);
        Exception e = assertThrows(Exception.class,
                () -> exec(conn, "EXEC BAPI_FLIGHT_GETLIST @AIRLINE = 'LH', @DATE_RANGE = 'NONE#TEMP'"));
        assertTrue(e.getMessage().contains("NONE#TEMP"), e.getMessage());
    }

    @Test
    void pagedResultsLoseNoRowAtThePageBoundaries() throws Exception {
        Connection2 conn = new Connection2(SAP + ";PageSize=2");
        String sql = "EXEC BAPI_FLIGHT_GETLIST @AIRLINE = 'LH'";
        List<RfcIterator> page = exec(conn, sql);
        List<RfcIterator> all = new ArrayList<>(page);
        int pages = 1;
        while (!page.isEmpty() && page.get(page.size() - 1).getValue("rows@next") != null) {
            page = call(conn, "sapadoExecuteFunction", sql, "rows@next", page.get(page.size() - 1).getValue("rows@next"));
            all.addAll(page);
            pages++;
        }
        assertTrue(pages > 2, "pages: " + pages);
        assertEquals(List.of("LH 400 2025-01-10", "LH 400 2025-02-10", "LH 401 2025-01-12", "LH 2402 2025-03-01"), flights(all));
        assertEquals(1, table(all, "RETURN").size());
    }

    // The function view's columns as its schema lists them (the result columns of the function), given
    // to the connection's metadata as the view's schema would give them.
    private static Connection2 functionView() throws Exception {
        Connection2 conn = new Connection2(SAP);
        List<ColumnDescriptor2> cols = new ArrayList<>();
        for (RfcIterator p : call(conn, "sapadoListProcedureParameters", null, "procedurename", "BAPI_FLIGHT_GETLIST")) {
            if ("RESULT_COLUMN".equals(p.getValue("Direction"))) {
                ColumnDescriptor2 col = new ColumnDescriptor2(p.getValue("ParameterName"),
                        DataTypes.fromName(p.getValue("DataTypeName")), cols.size());
                for (String name : p.getNames()) {
                    col.setAttribute(name, p.getValue(name));
                }
                cols.add(col);
            }
        }
        conn.getCache().put(PropertiesParser.CACHE_PREFIX + "columns:BAPI_FLIGHT_GETLIST", cols.toArray(new ColumnDescriptor2[0]));
        return conn;
    }

    @Test
    void returnTypeEFailsWithSapsMessage() throws Exception {
        Connection2 conn = functionView();
        String view = "SELECT * FROM BAPI_FLIGHT_GETLIST WHERE AIRLINE = ";

        List<RfcIterator> rows = call(conn, "sapadoExecuteFunction", view + "'SQ'", "function", "BAPI_FLIGHT_GETLIST");
        assertNotNull(row(rows, "FLIGHT_LIST_FLIGHTDATE", "20250125"), "the SQ flight");
        QueryException e = assertThrows(QueryException.class,
                () -> call(conn, "sapadoExecuteFunction", view + "'XX'", "function", "BAPI_FLIGHT_GETLIST"));
        assertTrue(e.getMessage().contains("MESSAGE = Airline XX does not exist"), e.getMessage());
        // the later message fields are kept too
        assertTrue(e.getMessage().contains("MESSAGE_V1 = XX"), e.getMessage());
    }

    // input_tables names the prefix of the arguments that are the function's parameters (IN_AIRLINE is AIRLINE).
    @Test
    void functionViewTakesParametersByTheGivenPrefix() throws Exception {
        List<String> airlines = new ArrayList<>();
        for (RfcIterator r : call(functionView(), "sapadoExecuteFunction", "SELECT * FROM BAPI_FLIGHT_GETLIST",
                "function", "BAPI_FLIGHT_GETLIST", "input_tables", "IN_", "IN_AIRLINE", "SQ")) {
            if (r.getValue("FLIGHT_LIST_AIRLINEID") != null) {
                airlines.add(r.getValue("FLIGHT_LIST_AIRLINEID"));
            }
        }
        assertEquals(List.of("SQ"), airlines);
    }

    @Test
    void parametersOfAFunctionModule() throws Exception {
        List<RfcIterator> params = call(new Connection2(SAP), "sapadoListProcedureParameters", null,
                "procedurename", "bapi_flight_getlist");
        RfcIterator airline = row(params, "ParameterName", "AIRLINE");
        assertEquals("IN", airline.getValue("Direction"));
        assertEquals("string", airline.getValue("DataTypeName"));
        assertEquals("Characters", airline.getValue("NativeType"));
        assertEquals("3", airline.getValue("ColumnSize"));
        assertEquals("false", airline.getValue("IsRequired"));
        assertEquals("int", row(params, "ParameterName", "MAX_ROWS").getValue("DataTypeName"));
        RfcIterator date = row(params, "ParameterName", "FLIGHT_LIST_FLIGHTDATE");
        assertEquals("RESULT_COLUMN", date.getValue("Direction"));
        assertEquals("FLIGHT_LIST", date.getValue("other:tablename"));
        assertEquals("date", date.getValue("DataTypeName"));
        // a table is an INOUT parameter with the structure of its rows
        RfcIterator range = null;
        for (RfcIterator p : params) {
            if ("DATE_RANGE".equals(p.getValue("ParameterName")) && "INOUT".equals(p.getValue("Direction"))) {
                range = p;
            }
        }
        assertNotNull(range);
        assertEquals("Table", range.getValue("ParameterType"));
        assertTrue(range.getValue("StructInfo").contains("\"ColumnName\": \"LOW\""), range.getValue("StructInfo"));
        assertNotNull(row(params, "ParameterName", "RESULT_TABLE"));
    }

    @Test
    void functionListGivesTheModulesWithTheirTexts() throws Exception {
        Connection2 conn = new Connection2(SAP);
        RfcIterator getList = row(call(conn, "sapadoListProcedures", null), "ProcedureName", "BAPI_FLIGHT_GETLIST");
        assertNotNull(getList);
        assertEquals("Find list of flights", getList.getValue("Description"));
        List<String> names = new ArrayList<>();
        for (RfcIterator r : call(conn, "sapadoListProcedures", null, "ProcedureName", "BAPI_TRANSACTION_*")) {
            names.add(r.getValue("ProcedureName"));
        }
        names.sort(null);
        assertEquals(List.of("BAPI_TRANSACTION_COMMIT", "BAPI_TRANSACTION_ROLLBACK"), names);
    }

    @Test
    void changeInATransactionIsSeenAfterCommitAndGoneAfterRollback() throws Exception {
        Connection2 conn = new Connection2(SAP);
        Connection2 other = new Connection2(SAP);
        List<String> before = bookings(other);
        assertEquals("true", transaction(conn, "GETAUTOCOMMIT"));

        transaction(conn, "BEGIN");
        assertEquals("false", transaction(conn, "GETAUTOCOMMIT"));
        String booked = book(conn, "Commit Test");
        assertNotNull(booked);
        assertEquals(before, bookings(other), "not committed yet");
        transaction(conn, "COMMIT");
        List<String> committed = bookings(other);
        assertEquals(before.size() + 1, committed.size());
        assertTrue(committed.contains(booked));

        // COMMIT began the next transaction: this booking is rolled back
        book(conn, "Rollback Test");
        transaction(conn, "ROLLBACK");
        assertEquals(committed, bookings(other));
        transaction(conn, "SETAUTOCOMMIT", "AutoCommit", "true");
        assertEquals("true", transaction(conn, "GETAUTOCOMMIT"));
        assertEquals(committed, bookings(conn));
    }

    @Test
    void bapiOutsideATransactionIsCommitted() throws Exception {
        Connection2 conn = new Connection2(SAP);
        List<String> before = bookings(conn);
        String booked = book(conn, "Autocommit Test");
        List<String> after = bookings(new Connection2(SAP));
        assertEquals(before.size() + 1, after.size());
        assertTrue(after.contains(booked));
    }

    @Test
    void execKeepsTheFunctionsColumnsWhenValuesAreNull() throws Exception {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:sap:" + SAP + ";WhitespaceToNull=true");
             java.sql.ResultSet rs = c.createStatement().executeQuery("EXEC BAPI_FLIGHT_GETLIST @AIRLINE = 'LH'")) {
            // the blank fields of RETURN read as null, their columns stay
            assertEquals(28, rs.getMetaData().getColumnCount());
            assertTrue(rs.findColumn("RETURN_LOG_NO") > 0);
        }
    }

    @Test
    void commitWithoutATransactionFails() throws Exception {
        Exception e = assertThrows(Exception.class, () -> transaction(new Connection2(SAP), "COMMIT"));
        assertTrue(e.getMessage().contains("The transaction does not begin"), e.getMessage());
    }
}
