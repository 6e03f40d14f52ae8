package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

// The driver as the remoting server opens it (ProtocolFactory hands it a JdbcConnectionFactory), against the stand-in SAP.
class ConnectionMetaDataTest {
    private static final String CONN = "ConnectionType=JCo;Host=localhost;SystemNumber=00;Client=001;User=DEVELOPER;Password=Down1oad";

    @Test
    void preparedSelectAndMetadataThroughTheFactory() throws Exception {
        DbConnection conn = new JdbcConnectionFactory().connect("1", "MySql Remoting JDBC", CONN, "1");
        conn.connect();
        StatementHandle handle = conn.prepareStatement(QueryRequest.parse("SELECT CARRID, CONNID, PRICE FROM SFLIGHT "
                + "WHERE CARRID = ? AND PRICE > 500 ORDER BY FLDATE DESC LIMIT 2 OFFSET 1", ParserContext.defaults()));
        assertEquals(List.of("CARRID", "CONNID", "PRICE"),
                Arrays.stream(handle.getResultColumns()).map(c -> c.name).toList());
        ParamList params = new ParamList();
        params.add(new ParamValue(null, "LH"));
        ResultCursor cursor = conn.executeStatement(handle, params);
        List<String> rows = new ArrayList<>();
        while (cursor.moveNext()) {
            rows.add(cursor.getValue(0) + "|" + cursor.getValue(1) + "|" + cursor.getValue(2));
        }
        assertEquals(List.of("LH|0401|666.00", "LH|0400|666.00"), rows);

        // tables not named in Tables= are listed as views, under the connection's catalog and schema
        assertTrue(Arrays.stream(conn.getViews("CData", "SAP%", null))
                .anyMatch(t -> (t.catalog + "." + t.schema + "." + t.name).equals("CData.SAPERP.SFLIGHT")));
        List<String> keys = Arrays.stream(conn.getForeignKeys(null, null, "SFLIGHT"))
                .map(k -> k.column + "->" + k.primaryTable + "." + k.primaryColumn).toList();
        assertEquals(List.of("CARRID->SCARR.CARRID", "CONNID->SPFLI.CONNID"), keys);
        conn.disconnect();
    }
}
