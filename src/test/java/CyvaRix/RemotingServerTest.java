package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The MySQL remoting server as ProtocolFactory starts it, over the driver and the stand-in SAP, with
// MariaDB Connector/J as the client: text queries, and server-side prepared statements.
class RemotingServerTest {
    private static final String CONN = "ConnectionType=JCo;Host=localhost;SystemNumber=00;Client=001;User=DEVELOPER;Password=Down1oad";
    private static String url;

    @BeforeAll
    static void start() throws Exception {
        ProtocolSettings settings = new ProtocolSettings();
        settings.user = "sap";
        settings.password = "secret";
        settings.logLevel = -1;
        MysqlProtocol server = (MysqlProtocol) new ProtocolFactory().createProtocol(CONN, "MYSQL", settings);
        url = "jdbc:mariadb://127.0.0.1:" + server.getPort() + "/";
    }

    private static List<String> rows(ResultSet rs) throws SQLException {
        List<String> rows = new ArrayList<>();
        while (rs.next()) {
            List<String> values = new ArrayList<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                values.add(rs.getString(i));
            }
            rows.add(String.join("|", values));
        }
        return rows;
    }

    // The rows the driver itself gives for the statement.
    private static List<String> driverRows(String sql) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:sap:" + CONN); Statement s = c.createStatement()) {
            return rows(s.executeQuery(sql));
        }
    }

    @Test
    void textQueriesPingAndErrors() throws Exception {
        try (Connection c = DriverManager.getConnection(url + "SAPERP", "sap", "secret");
                Statement s = c.createStatement()) {
            assertTrue(c.isValid(5));
            String select = "SELECT CARRID, CONNID, FLDATE, PRICE FROM SFLIGHT WHERE CARRID = 'LH' AND PRICE > 500";
            List<String> flights = rows(s.executeQuery(select));
            assertFalse(flights.isEmpty());
            assertEquals(driverRows(select), flights);
            String exec = "EXEC BAPI_FLIGHT_GETLIST @AIRLINE = 'SQ'";
            List<String> list = rows(s.executeQuery(exec));
            assertFalse(list.isEmpty());
            assertEquals(driverRows(exec), list);
            SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT FROM WHERE"));
            assertEquals(1064, e.getErrorCode());
            // the session's own statements, and INIT_DB
            assertEquals(List.of("5.7.99-CyvaRix-SAP|SAPERP"), rows(s.executeQuery("SELECT @@version, DATABASE()")));
            assertTrue(rows(s.executeQuery("SHOW TABLES")).contains("SFLIGHT"));
            assertEquals(List.of("SFLIGHT|VIEW"), rows(s.executeQuery("SELECT TABLE_NAME, TABLE_TYPE FROM "
                    + "information_schema.TABLES WHERE TABLE_SCHEMA = 'SAPERP' AND TABLE_NAME = 'SFLIGHT'")));
            assertEquals(1049, assertThrows(SQLException.class, () -> c.setCatalog("NODB")).getErrorCode());
            c.setCatalog("mysql");
            assertEquals(List.of("mysql"), rows(s.executeQuery("SELECT DATABASE()")));
        }
        SQLException unknown = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(url + "NODB", "sap", "secret"));
        assertEquals(1049, unknown.getErrorCode());
        SQLException refused = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(url, "sap", "wrong"));
        assertEquals(1045, refused.getErrorCode());
        assertEquals(1045, assertThrows(SQLException.class,
                () -> DriverManager.getConnection(url, "other", "secret")).getErrorCode());
    }

    @Test
    void preparedSelectRunsTwiceWithOtherValues() throws Exception {
        try (Connection c = DriverManager.getConnection(url + "SAPERP?useServerPrepStmts=true", "sap", "secret");
                PreparedStatement p = c.prepareStatement(
                        "SELECT CARRID, CONNID FROM SFLIGHT WHERE CARRID = ? AND PRICE > ? ORDER BY CONNID")) {
            p.setString(1, "LH");
            p.setInt(2, 500);
            List<String> first = rows(p.executeQuery());
            p.setString(1, "AA");
            p.setInt(2, 0);
            List<String> second = rows(p.executeQuery());
            assertFalse(first.isEmpty());
            assertEquals(driverRows("SELECT CARRID, CONNID FROM SFLIGHT WHERE CARRID = 'LH' AND PRICE > 500 ORDER BY CONNID"), first);
            assertEquals(driverRows("SELECT CARRID, CONNID FROM SFLIGHT WHERE CARRID = 'AA' AND PRICE > 0 ORDER BY CONNID"), second);
        }
    }

    // Connector/J sends a DATE (length 4) and a DECIMAL (as text) parameter; the binary rows carry a date,
    // a decimal and an integer; a Reader parameter comes as long data.
    @Test
    void preparedTypedParametersAndBinaryRows() throws Exception {
        try (Connection c = DriverManager.getConnection(url + "SAPERP?useServerPrepStmts=true", "sap", "secret");
                PreparedStatement p = c.prepareStatement(
                        "SELECT CARRID, FLDATE, PRICE, SEATSMAX FROM SFLIGHT WHERE FLDATE = ? AND PRICE > ?");
                PreparedStatement byName = c.prepareStatement("SELECT CARRID FROM SCARR WHERE CARRNAME = ?")) {
            p.setDate(1, java.sql.Date.valueOf("2025-01-10"));
            p.setBigDecimal(2, new java.math.BigDecimal("600.5"));
            ResultSet rs = p.executeQuery();
            assertTrue(rs.next());
            assertEquals("LH", rs.getString(1));
            assertEquals(java.sql.Date.valueOf("2025-01-10"), rs.getDate(2));
            assertEquals(new java.math.BigDecimal("666.00"), rs.getBigDecimal(3));
            assertEquals(330, rs.getInt(4));
            assertFalse(rs.next());
            byName.setCharacterStream(1, new java.io.StringReader("Air France"));
            assertEquals(List.of("AF"), rows(byName.executeQuery()));
        }
    }

    // INFORMATION_SCHEMA loads by = on its schema columns only; OR and other columns are left to the engine.
    @Test
    void infoSchemaFilterTakesEqualitiesOnSchemaColumns() {
        PushdownResult r = (PushdownResult) new InfoSchemaFilter().analyze(QueryRequest.parse("SELECT * FROM T WHERE "
                + "TABLE_SCHEMA = 'S' AND (TABLE_NAME = 'A' OR TABLE_NAME = 'B') AND COLUMN_NAME = 'C' AND TABLE_NAME > 'X'",
                ParserContext.defaults()).getSelect());
        assertEquals(SupportLevel.Partial, r.getSupportLevel());
        assertEquals(1, r.getConditions().size());
        assertEquals("S", new FilterCriteria(r.getWhere()).getValue("TABLE_SCHEMA"));
        // nothing taken is still a partial pushdown: the table is loaded whole
        PushdownResult none = (PushdownResult) new InfoSchemaFilter().analyze(QueryRequest.parse(
                "SELECT * FROM T WHERE COLUMN_NAME = 'C'", ParserContext.defaults()).getSelect());
        assertEquals(SupportLevel.Partial, none.getSupportLevel());
        assertTrue(none.getConditions().isEmpty());
    }
}
