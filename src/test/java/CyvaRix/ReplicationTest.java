package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import standin.sap.DdicStructure;
import standin.sap.Record;
import standin.sap.SapSystem;

// Replication through change documents (RFCGETTABLE with a ReplicateDateTimeColumn filter) and GETDELETED,
// against the stand-in SAP's SFLIGHT change documents (object class FLIGHT; stubs' sap-data.txt).
class ReplicationTest {
    private static final String CONN =
            "ConnectionType=JCo;Host=localhost;SystemNumber=00;Client=001;User=DEVELOPER;Password=Down1oad";

    // Runs the operation on SFLIGHT with the query, in one state store, and returns the pushed items.
    private static List<RfcIterator> run(String op, String sql, ConnectionContext state) throws Exception {
        return new Connection2(CONN).operation(op, QueryRequest.parse(sql, ParserContext.defaults()), state, "table", "SFLIGHT");
    }

    // A value of a pushed item: an attribute, or a cell of its row (row mode).
    private static String value(RfcIterator item, String name) throws ConversionException {
        String value = item.getValue(name);
        Integer column = value != null || item.getColumnMap() == null ? null : item.getColumnMap().get(name.toLowerCase());
        return column == null ? value : String.valueOf(item.getRow().get(column));
    }

    // "CARRID CONNID FLDATE" of each item, the date as yyyyMMdd.
    private static Set<String> keys(List<RfcIterator> items) throws ConversionException {
        Set<String> keys = new TreeSet<>();
        for (RfcIterator item : items) {
            String date = value(item, "FLDATE").replace("-", "");
            keys.add(value(item, "CARRID").trim() + " " + Integer.parseInt(value(item, "CONNID").trim())
                    + " " + date.substring(0, 8));
        }
        return keys;
    }

    private static Set<String> changed(String where) throws Exception {
        return keys(run("sapadoRFCGetTable", "SELECT * FROM SFLIGHT WHERE " + where, new ConnectionContext()));
    }

    @Test
    void readsTheRowsChangedAfterTheDate() throws Exception {
        ConnectionContext state = new ConnectionContext();
        // changed 2025-02-20 14:30 and 2025-03-01; not LH 2402 20250301 (inserted 2025-02-03) nor unchanged rows
        String sql = "SELECT * FROM SFLIGHT WHERE ReplicateDateTimeColumn > '2025-02-20'";
        assertEquals(Set.of("AA 17 20250215", "AA 64 20250120", "LH 400 20250210"),
                keys(run("sapadoRFCGetTable", sql, state)));
        // the pending keys were all read: the next page gives no row again
        assertTrue(run("sapadoRFCGetTable", sql, state).isEmpty());
    }

    // Through DriverManager: the pseudo column named in any case; a table without a change-document object
    // (SCARR) has no changed rows.
    @Test
    void driverReadsChangedRowsByThePseudoColumnInAnyCase() throws Exception {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:sap:" + CONN);
             java.sql.Statement s = c.createStatement()) {
            for (String name : List.of("ReplicateDateTimeColumn", "replicatedatetimecolumn")) {
                java.sql.ResultSet rs = s.executeQuery("SELECT CARRID, CONNID FROM SFLIGHT WHERE " + name + " > '2025-02-20'");
                Set<String> rows = new TreeSet<>();
                while (rs.next()) {
                    rows.add(rs.getString(1) + " " + rs.getString(2));
                }
                assertEquals(Set.of("AA 0017", "AA 0064", "LH 0400"), rows);
            }
            assertFalse(s.executeQuery("SELECT CARRID FROM SCARR WHERE ReplicateDateTimeColumn > '2025-02-01'").next());
        }
    }

    // LH 0400 20250210 was last changed at 2025-03-01 12:00:00, AA 0064 20250120 at 16:30.
    @Test
    void boundaryWithTheLiteralOnEitherSide() throws Exception {
        Set<String> after = Set.of("AA 64 20250120");
        Set<String> from = Set.of("AA 64 20250120", "LH 400 20250210");
        assertEquals(after, changed("ReplicateDateTimeColumn > '2025-03-01 12:00:00'"));
        assertEquals(after, changed("'2025-03-01 12:00:00' < ReplicateDateTimeColumn"));
        assertEquals(from, changed("ReplicateDateTimeColumn >= '2025-03-01 12:00:00'"));
        assertEquals(from, changed("'2025-03-01 12:00:00' <= ReplicateDateTimeColumn"));
    }

    @Test
    void getDeletedGivesTheDeletedKey() throws Exception {
        List<RfcIterator> deleted = run("sapadoGetDeleted",
                "SELECT * FROM SFLIGHT WHERE ReplicateDateTimeColumn > '2025-03-01'", new ConnectionContext());
        assertEquals(1, deleted.size());
        RfcIterator key = deleted.get(0);
        assertEquals("001", key.getValue("MANDT"));
        assertEquals("UA", key.getValue("CARRID").trim());
        assertEquals("0941", key.getValue("CONNID"));
        assertEquals("20250305", key.getValue("FLDATE"));
        // deleted before the window: not reported
        assertTrue(run("sapadoGetDeleted", "SELECT * FROM SFLIGHT WHERE ReplicateDateTimeColumn > '2025-03-11'",
                new ConnectionContext()).isEmpty());
    }

    // Client 800: one deletion with more positions than a read of CDPOS gives (50000 rows) is read page by page.
    @Test
    void getDeletedReadsThePositionsPastTheFirstPage() throws Exception {
        SapSystem sap = SapSystem.get();
        sap.insert("CDHDR", sap.structure("CDHDR").newRecord().set("MANDANT", "800").set("OBJECTCLAS", "FLIGHT")
                .set("OBJECTID", "ZZ").set("CHANGENR", "0000000002").set("USERNAME", "DEMO").set("UDATE", "20250401")
                .set("UTIME", "080000").set("TCODE", "BIBS").set("CHANGE_IND", "D"));
        // added as the stand-in loads its rows (insert checks each key against all rows: too slow for 50001)
        DdicStructure cdpos = sap.structure("CDPOS");
        Method add = DdicStructure.class.getDeclaredMethod("addRow", Record.class);
        add.setAccessible(true);
        for (int n = 0; n <= 50000; n++) {
            add.invoke(cdpos, cdpos.newRecord().set("MANDANT", "800").set("OBJECTCLAS", "FLIGHT").set("OBJECTID", "ZZ")
                    .set("CHANGENR", "0000000002").set("TABNAME", "SFLIGHT").set("FNAME", "KEY").set("CHNGIND", "D")
                    .set("TABKEY", String.format("800ZZ %04d2025%04d", n / 10000, n % 10000)));
        }
        List<RfcIterator> deleted = new Connection2("ConnectionType=JCo;Host=localhost;SystemNumber=00;Client=800;User=DEMO;"
                + "Password=welcome").operation("sapadoGetDeleted", QueryRequest.parse("SELECT * FROM SFLIGHT WHERE "
                + "ReplicateDateTimeColumn > '2025-03-31'", ParserContext.defaults()), new ConnectionContext(), "table", "SFLIGHT");
        assertEquals(50001, deleted.size());
        assertEquals("0005", deleted.get(50000).getValue("CONNID"));
    }
}
