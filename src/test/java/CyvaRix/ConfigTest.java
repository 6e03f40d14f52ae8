package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.DriverPropertyInfo;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

// The connection-property catalogs, statement settings and config helpers (area C3).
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
}
