package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.sap.SoapRfcServer;

// The SAP client component, set up as SapConnectionProvider sets it up, against the stand-in SAP.
class RfcClientTest {
    private static SoapRfcServer soap;

    @BeforeAll
    static void startSoap() throws Exception {
        soap = SoapRfcServer.start(0);
    }

    @AfterAll
    static void stopSoap() {
        soap.stop();
    }

    private static StreamQuery client(int connectionType, String password) {
        StreamQuery client = new StreamQuery(null, null);
        client.processConfig("LimitDestinationCount=true");
        SessionInfo session = new SessionInfo();
        client.setConnection(session);
        session.setConnectionMode(connectionType);
        session.setClient("001");
        session.setUser("DEVELOPER");
        session.setPassword(password);
        session.setSystemNumber(0);
        if (connectionType == 3) {
            session.setRfcUrl(soap.getUrl());
        } else {
            session.setHost("localhost");
        }
        client.connect();
        return client;
    }

    private static int selectTable(StreamQuery client, String name) {
        for (int i = 0; i < client.getTableCount(); i++) {
            client.selectTable(i);
            if (client.getTableName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no table " + name);
    }

    // BAPI_FLIGHT_GETLIST with an airline and one date range row: the Lufthansa flights of January.
    private static List<String> januaryFlights(StreamQuery client) {
        client.setFunctionName("BAPI_FLIGHT_GETLIST");
        client.fetchMetadata();
        client.setParameterValue("AIRLINE", "LH");
        selectTable(client, "DATE_RANGE");
        client.setRowCount(1);
        client.selectRow(0);
        Vector cells = client.getColumns();
        String[] range = { "I", "BT", "20250101", "20250131" };
        for (int i = 0; i < range.length; i++) {
            ((ColumnDescriptor) cells.get(i)).setDataFromString(range[i]);
        }
        client.executeFunction();
        FixedWidthTable flights = client.getTable(selectTable(client, "FLIGHT_LIST"));
        List<String> result = new ArrayList<>();
        for (int i = 0; i < flights.getRowCount(); i++) {
            ColumnResultTable row = flights.getRow(i);
            result.add(row.stringFor("AIRLINEID").trim() + Integer.parseInt(row.stringFor("CONNECTID").trim()) + " " + row.stringFor("FLIGHTDATE"));
        }
        return result;
    }

    @Test
    void callsFunctionModuleOverJco() {
        StreamQuery client = client(4, "Down1oad");
        try {
            client.setFunctionName("STFC_CONNECTION");
            client.fetchMetadata();
            client.setParameterValue("REQUTEXT", "hello SAP");
            client.executeFunction();
            FunctionField echo = (FunctionField) client.getResponseParams().get(0);
            assertEquals("ECHOTEXT", echo.getName());
            assertEquals("hello SAP", echo.getValue().trim());

            assertEquals(List.of("LH400 20250110", "LH401 20250112"), januaryFlights(client));
        } finally {
            client.disconnect();
        }
    }

    @Test
    void callsFunctionModuleOverSoap() {
        StreamQuery client = client(3, "Down1oad");
        assertEquals(List.of("LH400 20250110", "LH401 20250112"), januaryFlights(client));
    }

    // A proxy setting passed on to the SOAP client keeps its backslash, as in a domain user.
    @Test
    void proxyUserKeepsItsBackslash() {
        StreamQuery client = new StreamQuery(null, null);
        client.processConfig("ProxyUser=CORP\\jsmith");
        assertEquals("CORP\\jsmith", client.processConfig("ProxyUser"));
    }

    @Test
    void wrongPasswordFailsWithLogonError() {
        ServiceException jco = assertThrows(ServiceException.class, () -> client(4, "wrong"));
        assertTrue(jco.getMessage().contains("Name or password is incorrect"), jco.getMessage());
        ServiceException overSoap = assertThrows(ServiceException.class, () -> client(3, "wrong"));
        assertTrue(overSoap.getMessage().contains("Name or password is incorrect"), overSoap.getMessage());
    }
}
