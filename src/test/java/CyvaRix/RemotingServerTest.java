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
        }
        SQLException unknown = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(url + "NODB", "sap", "secret"));
        assertEquals(1049, unknown.getErrorCode());
        SQLException refused = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(url, "sap", "wrong"));
        assertEquals(1045, refused.getErrorCode());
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
}
