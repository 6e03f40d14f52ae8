package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The driver as a JDBC host uses it, through DriverManager, against the stand-in SAP.
class JdbcDriverTest {
    private static final String URL = "jdbc:sap:ConnectionType=JCo;Host=localhost;SystemNumber=00;Client=001;User=DEVELOPER;Password=Down1oad";

    private static List<String> rows(ResultSet rs) throws SQLException {
        List<String> rows = new ArrayList<>();
        int n = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= n; i++) {
                sb.append(i > 1 ? "|" : "").append(rs.getString(i));
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    @Test
    void selectGivesTheSameRowsWhetherSapOrTheEngineFilters() throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            ResultSet pushed = s.executeQuery("SELECT CARRID, CONNID, PRICE * 2 AS DOUBLED FROM SFLIGHT "
                    + "WHERE CARRID = 'LH' AND PRICE > 500 ORDER BY FLDATE DESC LIMIT 2 OFFSET 1");
            ResultSetMetaData md = pushed.getMetaData();
            assertEquals("DOUBLED", md.getColumnName(3));
            assertEquals(Types.DECIMAL, md.getColumnType(3));
            List<String> sap = rows(pushed);
            List<String> engine = rows(s.executeQuery("SELECT CARRID, CONNID, PRICE * 2 AS DOUBLED FROM SFLIGHT "
                    + "WHERE UPPER(CARRID) || '' = 'LH' AND PRICE + 0 > 500 ORDER BY FLDATE DESC LIMIT 2 OFFSET 1"));
            assertEquals(List.of("LH|0401|1332.00", "LH|0400|1332.00"), sap);
            assertEquals(sap, engine);
            assertEquals(List.of("9"), rows(s.executeQuery("SELECT COUNT(*) FROM SFLIGHT")));
        }
    }

    @Test
    void engineGroupsJoinsAndSortsWhatSapCannot() throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            assertEquals(List.of("LH|4|245.00", "AA|3|422.94"), rows(s.executeQuery("SELECT CARRID, COUNT(*) AS N, MIN(PRICE) "
                    + "FROM SFLIGHT GROUP BY CARRID HAVING COUNT(*) > 1 ORDER BY N DESC")));
            assertEquals(List.of("UA", "SQ", "LH", "AA"), rows(s.executeQuery("SELECT DISTINCT CARRID FROM SFLIGHT ORDER BY CARRID DESC")));
            assertEquals(List.of("Lufthansa|2402", "Singapore Airlines|0002"), rows(s.executeQuery("SELECT a.CARRNAME, f.CONNID "
                    + "FROM SFLIGHT f JOIN SCARR a ON a.CARRID = f.CARRID WHERE f.PRICE < 300 OR a.CURRCODE = 'SGD' ORDER BY 1")));
            assertEquals(List.of("AA|cheap", "LH|dear"), rows(s.executeQuery("SELECT CARRID, CASE WHEN PRICE < 500 THEN 'cheap' "
                    + "ELSE 'dear' END FROM SFLIGHT WHERE CARRID IN (SELECT CARRID FROM SCARR WHERE CURRCODE <> 'USD' OR CARRID = 'AA') "
                    + "AND CONNID IN ('0017', '0400') AND FLDATE < '2025-02-01'")));
        }
    }

    // A null is equal to nothing: NOT IN a list holding a null keeps no row, null join keys match no row.
    @Test
    void engineMatchesNoNull() throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            assertEquals(List.of(), rows(s.executeQuery("SELECT CARRID FROM SCARR WHERE CARRID NOT IN ('AA', NULL)")));
            assertEquals(List.of("2|6"), rows(s.executeQuery("SELECT a.N, b.M FROM (VALUES (1, NULL), (2, 'x')) AS a(N, K) "
                    + "JOIN (VALUES (NULL, 5), ('x', 6)) AS b(K, M) USING (K)")));
        }
    }

    @Test
    void execRunsTheFunctionModule() throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            List<String> flights = rows(s.executeQuery("EXEC BAPI_FLIGHT_GETLIST @AIRLINE = 'SQ'"));
            assertEquals(1, flights.stream().filter(r -> r.startsWith("FLIGHT_LIST|SQ|Singapore Airlines|2|2025-01-25|")).count(), flights.toString());
            assertTrue(flights.stream().anyMatch(r -> r.startsWith("RETURN|") && r.contains("|S|")), flights.toString());
        }
    }

    @Test
    void callPassesPositionalArgumentsToTheImportParameters() throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            List<String> flights = rows(s.executeQuery("CALL BAPI_FLIGHT_GETLIST('UA')"));
            assertEquals(List.of("FLIGHT_LIST|UA"), flights.stream().filter(r -> r.startsWith("FLIGHT_LIST|"))
                    .map(r -> r.substring(0, 14)).toList());
            assertTrue(rows(s.executeQuery("CALL STFC_CONNECTION('called by position')")).get(0).startsWith("called by position|"));
        }
    }

    @Test
    void boundAndPositionalValuesReachTheCallAsLiteralsDo() throws Exception {
        try (Connection c = DriverManager.getConnection(URL)) {
            List<String> echoed = new ArrayList<>();
            for (PreparedStatement p : List.of(c.prepareStatement("EXEC STFC_CONNECTION @REQUTEXT = ?"),
                    c.prepareStatement("CALL STFC_CONNECTION(?)"), c.prepareCall("{call STFC_CONNECTION(?)}"))) {
                p.setString(1, "bound");
                echoed.add(rows(p.executeQuery()).get(0).split("\\|")[0]);
            }
            echoed.add(rows(c.createStatement().executeQuery("EXEC STFC_CONNECTION 'positional'")).get(0).split("\\|")[0]);
            assertEquals(List.of("bound", "bound", "bound", "positional"), echoed);
        }
    }

    @Test
    void execRunsTheProvidersOwnProcedures(@TempDir java.nio.file.Path dir) throws Exception {
        try (Connection c = DriverManager.getConnection(URL + ";Location=" + dir); Statement s = c.createStatement()) {
            assertEquals(List.of("success|" + dir.resolve("SBOOK.rsd")),
                    rows(s.executeQuery("EXEC CreateTableSchema @TableName = 'SBOOK'")).stream().map(r -> r.substring(0, r.indexOf(".rsd") + 4)).toList());
            assertEquals(List.of("001|UA |0941|20250305"),
                    rows(s.executeQuery("EXEC GetDeleted @TableName = 'SFLIGHT', @ReplicateDateTimeColumn = '2025-03-01'")));
            List<String> procedures = rows(c.getMetaData().getProcedures(null, null, "%Schema"));
            assertEquals(3, procedures.size(), procedures.toString());
            assertTrue(procedures.get(0).contains("|CreateTableSchema|"), procedures.toString());
        }
    }

    @Test
    void transactionKeepsChangesOnlyOnCommitByMethodOrStatement() throws Exception {
        String book = "EXEC BAPI_FLBOOKING_CREATEFROMDATA @BOOKING_DATA = '{\"AIRLINEID\":\"SQ\",\"CONNECTID\":\"0002\","
                + "\"FLIGHTDATE\":\"2025-01-25\",\"CUSTOMERID\":\"00000012\",\"CLASS\":\"Y\",\"PASSNAME\":\"JDBC\"}'";
        String count = "SELECT COUNT(*) FROM SBOOK WHERE CARRID = 'SQ' AND PASSNAME = 'JDBC'";
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement();
             Connection other = DriverManager.getConnection(URL); Statement o = other.createStatement()) {
            c.setAutoCommit(false);
            assertFalse(c.getAutoCommit());
            s.executeQuery(book);
            c.rollback();
            assertEquals(List.of("0"), rows(o.executeQuery(count)));
            s.executeQuery(book);
            c.commit();
            assertEquals(List.of("1"), rows(o.executeQuery(count)));
            c.setAutoCommit(true);
            assertTrue(c.getAutoCommit());
            // the statements do what the methods do
            s.execute("START TRANSACTION");
            assertFalse(c.getAutoCommit());
            s.executeQuery(book);
            s.execute("ROLLBACK");
            assertEquals(List.of("1"), rows(o.executeQuery(count)));
            s.executeQuery(book);
            s.execute("COMMIT");
            assertEquals(List.of("2"), rows(o.executeQuery(count)));
        }
    }

    @Test
    void metadataListsTablesColumnsAndProcedureParameters() throws Exception {
        try (Connection c = DriverManager.getConnection(URL)) {
            DatabaseMetaData md = c.getMetaData();
            assertTrue(rows(md.getTables(null, null, "SFL%", null)).stream().anyMatch(r -> r.contains("|SFLIGHT|")));
            ResultSet columns = md.getColumns(null, null, "SCARR", "CARR%");
            List<String> names = new ArrayList<>();
            while (columns.next()) {
                names.add(columns.getString("COLUMN_NAME") + ":" + columns.getInt("DATA_TYPE"));
            }
            assertEquals(List.of("CARRID:" + Types.VARCHAR, "CARRNAME:" + Types.VARCHAR), names);
            // sizes given as the numeric precision, or by the type
            List<String> sizes = new ArrayList<>();
            for (String column : List.of("PRICE", "SEATSMAX", "FLDATE")) {
                ResultSet size = md.getColumns(null, null, "SFLIGHT", column);
                assertTrue(size.next());
                sizes.add(size.getString("COLUMN_SIZE"));
            }
            assertEquals(List.of("15", "10", "10"), sizes);
            ResultSet params = md.getProcedureColumns(null, null, "BAPI_FLIGHT_GETLIST", "AIRLINE");
            assertTrue(params.next());
            assertEquals(DatabaseMetaData.procedureColumnIn, params.getInt("COLUMN_TYPE"));
            assertEquals(3, params.getInt("PRECISION"));
        }
    }

    @Test
    void errorsReachTheCallerAsSqlException() throws Exception {
        SQLException logon = assertThrows(SQLException.class, () -> DriverManager.getConnection(URL.replace("Down1oad", "wrong")));
        assertTrue(logon.getMessage().contains("Name or password is incorrect"), logon.getMessage());
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            SQLException syntax = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM SCARR WHERE"));
            assertTrue(syntax.getMessage().startsWith("Expected an expression"), syntax.getMessage());
        }
    }

    // A value with ';' keeps it, given quoted in the URL or in the Properties of getConnection.
    @Test
    void valueWithSemicolonKeepsIt() throws Exception {
        java.util.Properties info = new java.util.Properties();
        info.setProperty("Password", "Down1oad;");
        SQLException logon = assertThrows(SQLException.class, () -> DriverManager.getConnection(URL, info));
        assertTrue(logon.getMessage().contains("Name or password is incorrect"), logon.getMessage());
        try (Connection c = DriverManager.getConnection(URL + ";BAPINameSeparator=';'"); Statement s = c.createStatement()) {
            ResultSet flights = s.executeQuery("EXEC BAPI_FLIGHT_GETLIST @AIRLINE = 'SQ'");
            assertEquals("FLIGHT_LIST;AIRLINEID", flights.getMetaData().getColumnName(2));
        }
    }

    // Without a Timeout in the URL the statement's query timeout is used; a Timeout in the URL wins.
    @Test
    void queryTimeoutIsUsedUnlessTheUrlGivesTimeout() throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement();
             Connection t = DriverManager.getConnection(URL + ";Timeout=7"); Statement u = t.createStatement()) {
            s.setQueryTimeout(2);
            u.setQueryTimeout(2);
            assertEquals(2, s.getQueryTimeout());
            assertEquals(7, u.getQueryTimeout());
            assertEquals(List.of("9"), rows(s.executeQuery("SELECT COUNT(*) FROM SFLIGHT")));
        }
    }
}
