package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

// The first commit's scalar functions and relative date keywords in SQL run through the driver.
class ScalarFunctionTest {
    private static final String URL = "jdbc:sap:ConnectionType=JCo;Host=localhost;SystemNumber=00;Client=001;User=DEVELOPER;Password=Down1oad";

    private static List<String> row(Statement s, String sql) throws SQLException {
        List<String> values = new ArrayList<>();
        try (ResultSet rs = s.executeQuery(sql)) {
            assertTrue(rs.next());
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                values.add(rs.getString(i));
            }
            assertFalse(rs.next());
        }
        return values;
    }

    private static List<String> flights(Statement s, String where) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (ResultSet rs = s.executeQuery("SELECT CARRID, CONNID, FLDATE FROM SFLIGHT " + where)) {
            while (rs.next()) {
                rows.add(rs.getString(1) + rs.getString(2) + " " + rs.getString(3));
            }
        }
        return rows;
    }

    @Test
    void functionsOnADemoRow() throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            // LH 0400 on Monday 2025-02-10: A340-600, 330 seats, 298 taken, 17 in first class, 666.00 EUR.
            assertEquals(List.of("A340", "A340/600", "LHLH", "A3*****0", "1", "lh", "1", "February", "7", "2025-03-31",
                    "2025-02-15", "18.0", "289.0", "1,332.00", "-298", "298", "2025-02-10", "A", "[LH]"),
                    row(s, "SELECT LEFT(PLANETYPE, 4), REPLACE(PLANETYPE, '-', '/'), REPLICATE(CARRID, 2), "
                            + "MASK(PLANETYPE, '*', 2, 1), STARTSWITH(PLANETYPE, 'a3'), LOWER(UPPER(CARRID)), QUARTER(FLDATE), "
                            + "MONTHNAME(FLDATE), WEEK(FLDATE), LDQUARTER(FLDATE), LDWEEK(FLDATE), SQRT(SEATSMAX - 6), "
                            + "SQUARE(SEATSOCC_F), FORMAT(PRICE * 2, '#,##0.00'), NEGATE(SEATSOCC), "
                            + "LEAST(SEATSMAX, SEATSOCC, 300), MAKEDATE(25, 41), NCHAR(65), QUOTENAME(CARRID) "
                            + "FROM SFLIGHT WHERE CARRID = 'LH' AND CONNID = '0400' AND FLDATE = '2025-02-10'"));
            assertEquals(List.of("x\"y", "3", "2.0", "a\\\"b", "&lt;a&gt;", "1", "0",
                    "f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8"),
                    row(s, "SELECT JSON_EXTRACT('{\"a\": [1, {\"b\": \"x\\\"y\"}]}', '$.a[1].b'), JSON_COUNT('[1, 2, 3]', '$'), "
                            + "JSON_AVG('{\"v\": [1, 2, 3]}', '$.v'), JSON_ESCAPE('a\"b'), XML_ESCAPE('<a>'), "
                            + "ISDATE('2025-02-30 x') + 1, ISDATE(NULL), HMAC_SHA256('The quick brown fox jumps over the lazy dog', 'key')"));
            try (ResultSet rs = s.executeQuery("SELECT _ROW_NUMBER_(), CARRID FROM SCARR WHERE CARRID IN ('SQ', 'LH') ORDER BY CARRID")) {
                List<String> numbered = new ArrayList<>();
                while (rs.next()) {
                    numbered.add(rs.getString(1) + rs.getString(2));
                }
                assertEquals(List.of("1LH", "2SQ"), numbered);
            }
            // SYSDATETIME is local time, SYSUTCDATETIME the same moment in UTC.
            List<String> now = row(s, "SELECT SYSDATETIME(), SYSUTCDATETIME()");
            assertTrue(Math.abs(ChronoUnit.SECONDS.between(LocalDateTime.now(), Timestamp.valueOf(now.get(0)).toLocalDateTime())) < 5);
            assertTrue(Math.abs(ChronoUnit.SECONDS.between(LocalDateTime.now(ZoneOffset.UTC), Timestamp.valueOf(now.get(1)).toLocalDateTime())) < 5);
        }
    }

    @Test
    void wrongArgumentsAndNulls() throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            SQLException e = assertThrows(SQLException.class, () -> row(s, "SELECT LEFT('abc')"));
            assertTrue(e.getMessage().contains("LEFT takes 2 argument(s), not 1"), e.getMessage());
            e = assertThrows(SQLException.class, () -> row(s, "SELECT SMALLDATETIMEFROMPARTS(2025, 'x', 1, 0, 0)"));
            assertTrue(e.getMessage().contains("Month is not a valid value."), e.getMessage());
            e = assertThrows(SQLException.class, () -> row(s, "SELECT SMALLDATETIMEFROMPARTS(2025, 2, 29, 0, 0)"));
            assertTrue(e.getMessage().contains("Day is not a valid value."), e.getMessage());
            e = assertThrows(SQLException.class, () -> row(s, "SELECT JSON_AVG('[1, \"a\"]', '$')"));
            assertTrue(e.getMessage().contains("The value a is not a numeric."), e.getMessage());
            e = assertThrows(SQLException.class, () -> row(s, "SELECT SQRT(-1)"));
            assertTrue(e.getMessage().contains("SQRT has no result"), e.getMessage());
            List<String> nulls = new ArrayList<>();
            nulls.add(null);
            nulls.add(null);
            nulls.add(null);
            nulls.add("0");
            assertEquals(nulls, row(s, "SELECT LEFT(NULL, 2), REPLICATE('a', NULL), NEGATE(NULL), IFNULL(JSON_EXTRACT('{', '$'), 0)"));
        }
    }

    @Test
    void isDateTakesOnlyRealDates() throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            assertEquals(List.of("0", "0", "0", "0", "1", "1"), row(s, "SELECT ISDATE('2025-02-30'), ISDATE('2025-02-31'), "
                    + "ISDATE('20250230'), ISDATE('2025-13-01'), ISDATE('2024-02-29'), ISDATE('20250228')"));
        }
    }

    @Test
    void relativeDateKeywordsSelectTheirRange() throws Exception {
        LocalDate weekStart = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        int weeks = (int) ChronoUnit.DAYS.between(LocalDate.of(2025, 2, 12), weekStart) / 7;
        LocalDate from = weekStart.minusWeeks(weeks);
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            List<String> expected = new ArrayList<>();
            for (String r : flights(s, "")) {
                LocalDate d = LocalDate.parse(r.substring(r.indexOf(' ') + 1));
                if (!d.isBefore(from) && d.isBefore(weekStart)) {
                    expected.add(r);
                }
            }
            assertFalse(expected.isEmpty());
            assertEquals(expected, flights(s, "WHERE FLDATE = LAST_N_WEEKS(" + weeks + ")"));
            assertEquals(List.of(), flights(s, "WHERE FLDATE = TODAY OR CARRID = 'XX'"));
        }
    }

    @Test
    void unpivotTurnsColumnsIntoRows() throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            List<String> rows = new ArrayList<>();
            try (ResultSet rs = s.executeQuery("SELECT U.CARRID, CONNID, CLASS, SEATS FROM SFLIGHT UNPIVOT (SEATS FOR CLASS IN "
                    + "(SEATSOCC, SEATSOCC_B, SEATSOCC_F)) AS U WHERE CARRID = 'LH' AND CONNID = '2402' ORDER BY SEATS")) {
                while (rs.next()) {
                    rows.add(rs.getString(1) + rs.getString(2) + " " + rs.getString(3) + "=" + rs.getString(4));
                }
            }
            // SEATSOCC_F reads as null here: a null gives no row.
            assertEquals(List.of("LH2402 SEATSOCC_B=12", "LH2402 SEATSOCC=150"), rows);
            SQLException e = assertThrows(SQLException.class,
                    () -> s.executeQuery("SELECT * FROM SFLIGHT UNPIVOT (V FOR K IN (PRICE, SEATSOCC)) U"));
            assertTrue(e.getMessage().contains("Incomparable type of unpivot columns."), e.getMessage());
        }
    }
}
