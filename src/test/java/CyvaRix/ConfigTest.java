package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

// The connection-property catalogs, statement settings and config helpers.
class ConfigTest {
    private static String value(DriverPropertyInfo[] info, String name) {
        return Arrays.stream(info).filter(p -> p.name.equals(name)).findFirst().orElseThrow().value;
    }

    @Test
    void everyCatalogGivesItsPropertiesAndDefaultsThroughTheProvider() {
        Object[][] catalogs = {
            { ConnectionPropertyMetadata2.instance, 237, "JCo" }, { ConnectionPropertyMetadata3.instance, 226, "NetWeaver" },
            { ConnectionPropertyMetadata4.INSTANCE, 234, "NetWeaver" }, { ConnectionPropertyMetadata5.instance, 237, "Soap" },
            { ConnectionProperties3.INSTANCE, 239, "NetWeaver" }, { ConnectionProperties4.instance, 232, "NetWeaver" } };
        for (Object[] c : catalogs) {
            ConnectionPropertyProvider catalog = (ConnectionPropertyProvider) c[0];
            DriverPropertyInfo[] info = catalog.getPropertyInfo(Map.of());
            assertEquals(c[1], info.length, catalog.getClass().getSimpleName());
            assertEquals(c[2], catalog.getDefaults().get("connectiontype"));
            assertEquals(c[2], value(info, "ConnectionType"));
        }
        DriverPropertyInfo[] driver = new SapDriver().getPropertyInfo("jdbc:sap:timeout=5", null);
        assertEquals(237, driver.length);
        assertEquals("JCo", value(driver, "ConnectionType"));
        assertEquals("5", value(driver, "Timeout"));
    }

    private static final String URL = "jdbc:sap:ConnectionType=JCo;Host=localhost;SystemNumber=00;Client=001;User=DEVELOPER;Password=Down1oad";

    private static String count(Statement s, String sql) throws SQLException {
        ResultSet rs = s.executeQuery(sql);
        assertTrue(rs.next());
        return rs.getString(1);
    }

    // The statement's timeout is the connection's Timeout, else the JDBC query timeout; the SAP calls wait it.
    @Test
    void statementRunsWithTheTimeoutOfItsSettings() throws Exception {
        try (Connection c = DriverManager.getConnection(URL + ";Timeout=7"); Statement s = c.createStatement()) {
            s.setQueryTimeout(3);
            assertEquals(7, s.getQueryTimeout());
            assertEquals("9", count(s, "SELECT COUNT(*) FROM SFLIGHT"));
        }
        // the logon at connect is the first statement
        SQLException bad = assertThrows(SQLException.class, () -> DriverManager.getConnection(URL + ";Timeout=abc"));
        assertEquals("The value [abc] of [timeout] is not a valid timeout in seconds.", bad.getMessage());
    }

    @Test
    void connectionHierarchyTableListsTheContextsAndFiltersByContext() throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            ResultSet all = s.executeQuery("SELECT * FROM sys_connection_hierarchy ORDER BY Context");
            assertTrue(all.next());
            assertEquals("_jdbc", all.getString("Context"));
            assertTrue(all.getString("Definition").contains("\"start\": \"CyvaRix.SapDriver\""), all.getString(2));
            assertTrue(all.next());
            assertEquals("_mysql", all.getString(1));
            assertFalse(all.next());
            ResultSet one = s.executeQuery("SELECT Definition FROM sys_connection_hierarchy WHERE Context = '_mysql'");
            assertTrue(one.next());
            assertTrue(one.getString(1).startsWith("{\"context\": \"mysql\""), one.getString(1));
            assertFalse(one.next());
        }
    }

    @Test
    void expressionParserMatchesNameIndexAndAttribute() {
        KeyValueMap item = new KeyValueMap();
        item.setName("ns:Item");
        item.setIndex(2);
        item.addAltPair("xsi:type", "ns:Order");
        ExpressionParser p = new ExpressionParser();
        assertEquals(0, p.parse("Item[2]"));
        assertTrue(p.matchesPath(item));
        assertEquals(item.getIndex(), p.getIndex());
        assertEquals(0, p.parse("Item[@type='Order']"));
        assertTrue(p.matchesPath(item) && p.matchesName(item));
        assertEquals(0, p.parse("tem[@type=Invoice]"));
        assertFalse(p.matchesPath(item) || p.matchesName(item));
        assertEquals(1, p.parse("Item[0]"));
        assertEquals(1, p.parse("Item[2]x"));
    }
}
