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
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        ProtocolSettings settings = new ProtocolSettings();
        settings.user = "sap";
        settings.password = "secret";
        settings.logLevel = -1;
        MysqlProtocol server = (MysqlProtocol) new ProtocolFactory().createProtocol(CONN, "MYSQL", settings);
        port = server.getPort();
        url = "jdbc:mariadb://127.0.0.1:" + port + "/";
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

    // Numbers and dates are sized by their own display length, text by its characters.
    @Test
    void columnSizesOfNumbersDatesAndText() throws Exception {
        try (Connection c = DriverManager.getConnection(url + "SAPERP", "sap", "secret")) {
            java.sql.ResultSetMetaData md = c.createStatement().executeQuery(
                    "SELECT PRICE, FLDATE, CARRID FROM SFLIGHT WHERE CARRID = 'LH'").getMetaData();
            assertEquals(List.of(15, 2, 10, 3), List.of(md.getPrecision(1), md.getScale(1), md.getPrecision(2),
                    md.getPrecision(3)));
        }
    }

    // A prepared EXEC takes the value of its one ? marker and gives the function's rows, as its text does.
    @Test
    void preparedExecRunsWithItsMarker() throws Exception {
        try (Connection c = DriverManager.getConnection(url + "SAPERP?useServerPrepStmts=true", "sap", "secret");
                PreparedStatement p = c.prepareStatement("EXEC BAPI_FLIGHT_GETLIST @AIRLINE = ?")) {
            for (String airline : List.of("AA", "LH")) {
                p.setString(1, airline);
                List<String> rows = rows(p.executeQuery());
                assertTrue(rows.stream().anyMatch(r -> r.startsWith("FLIGHT_LIST|" + airline + "|")), rows.toString());
                assertTrue(rows.stream().anyMatch(r -> r.startsWith("RETURN|")), rows.toString());
                assertEquals(driverRows("EXEC BAPI_FLIGHT_GETLIST @AIRLINE = '" + airline + "'"), rows);
            }
        }
    }

    // Connector/J's setAutoCommit(false) keeps a booking from other clients until commit(); rollback() drops it.
    @Test
    void autocommitOffKeepsABookingUntilCommit() throws Exception {
        String book = "EXEC BAPI_FLBOOKING_CREATEFROMDATA @BOOKING_DATA = '{\"AIRLINEID\":\"SQ\",\"CONNECTID\":\"0002\","
                + "\"FLIGHTDATE\":\"2025-01-25\",\"CUSTOMERID\":\"00000012\",\"CLASS\":\"Y\",\"PASSNAME\":\"REMOTE\"}'";
        String count = "SELECT COUNT(*) FROM SBOOK WHERE CARRID = 'SQ' AND PASSNAME = 'REMOTE'";
        try (Connection c = DriverManager.getConnection(url + "SAPERP", "sap", "secret"); Statement s = c.createStatement();
                Connection other = DriverManager.getConnection(url + "SAPERP", "sap", "secret");
                Statement o = other.createStatement()) {
            c.setAutoCommit(false);
            assertEquals(List.of("0"), rows(s.executeQuery("SELECT @@autocommit")));
            s.executeQuery(book);
            assertEquals(List.of("0"), rows(o.executeQuery(count)));
            c.rollback();
            s.executeQuery(book);
            assertEquals(List.of("0"), rows(o.executeQuery(count)));
            c.commit();
            assertEquals(List.of("1"), rows(o.executeQuery(count)));
            c.setAutoCommit(true);
            assertEquals(List.of("1"), rows(s.executeQuery("SELECT @@autocommit")));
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

    private static byte[] read(java.io.DataInputStream in, int sequence) throws Exception {
        byte[] header = new byte[4];
        in.readFully(header);
        assertEquals(sequence, header[3]);
        byte[] payload = new byte[(header[0] & 0xFF) | (header[1] & 0xFF) << 8];
        in.readFully(payload);
        return payload;
    }

    private static void write(java.io.OutputStream out, int sequence, byte[] payload) throws Exception {
        out.write(Packet.frame((byte) sequence, payload));
        out.flush();
    }

    // A client asking for caching_sha2_password is switched to mysql_native_password; a wrong password is
    // refused and the server closes the connection.
    @Test
    void authSwitchAndRefusalOnTheWire() throws Exception {
        for (String password : new String[] { "secret", "wrong" }) {
            try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
                java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
                java.io.OutputStream out = socket.getOutputStream();
                byte[] greeting = read(in, 0);
                int v = 1;
                while (greeting[v] != 0) {
                    v++;
                }
                byte[] scramble = new byte[20];
                System.arraycopy(greeting, v + 5, scramble, 0, 8);
                System.arraycopy(greeting, v + 32, scramble, 8, 12);
                BinaryWriter response = new BinaryWriter();
                response.writeInt(0x200 | 0x8000 | 0x80000);
                response.writeInt(1 << 24);
                response.writeByte(45);
                response.writeBytes(new byte[23]);
                response.writeBytes("sap\0".getBytes());
                response.writeByte(0);
                response.writeBytes("caching_sha2_password\0".getBytes());
                write(out, 1, response.toByteArray());
                byte[] authSwitch = read(in, 2);
                assertEquals((byte) 0xFE, authSwitch[0]);
                assertEquals("mysql_native_password", new String(authSwitch, 1, 21));
                write(out, 3, Handshake.scramble(password, scramble));
                byte[] reply = read(in, 4);
                if (password.equals("secret")) {
                    assertEquals(0, reply[0]);
                    write(out, 0, new byte[] { 14 });
                    assertEquals(0, read(in, 1)[0]);
                } else {
                    assertEquals((byte) 0xFF, reply[0]);
                    assertEquals(1045, (reply[1] & 0xFF) | (reply[2] & 0xFF) << 8);
                    assertEquals(-1, in.read());
                }
            }
        }
    }

    // Clients served at the same time each run on their own driver connection.
    @Test
    void concurrentClients() throws Exception {
        String select = "SELECT CARRID, CONNID, PRICE FROM SFLIGHT WHERE PRICE > 400";
        List<String> expected = driverRows(select);
        java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newFixedThreadPool(6);
        List<java.util.concurrent.Future<List<String>>> results = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            results.add(pool.submit(() -> {
                try (Connection c = DriverManager.getConnection(url + "SAPERP", "sap", "secret")) {
                    return rows(c.createStatement().executeQuery(select));
                }
            }));
        }
        for (java.util.concurrent.Future<List<String>> result : results) {
            assertEquals(expected, result.get());
        }
        pool.shutdown();
    }
}
