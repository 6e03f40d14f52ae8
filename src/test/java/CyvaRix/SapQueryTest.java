package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.sap.SoapRfcServer;

// SAP Queries (ABAP Query) through the operations by name (EXECUTEQUERY, LISTCOLUMNS, LISTVIEWS), against the
// stand-in SAP's queries /SAPQUERY/BC BC_FLIGHTS (global area) and ZFLIGHT ZCARRIERS (standard area).
class SapQueryTest {
    private static final String SAP = "ConnectionType=JCo;Host=localhost;SystemNumber=00;Client=001;User=DEVELOPER;Password=Down1oad";
    private static final String GROUP = "/SAPQUERY/BC";

    private static List<RfcIterator> call(String connectionString, String op, String... args) throws Exception {
        return new Connection2(connectionString).operation(op, null, new ConnectionContext(), args);
    }

    // The arguments of one selection line: index of the selection, option, low and high value.
    private static String[] selection(String index, String option, String low, String high) {
        return new String[] { "ParamIndex#", index, "ParamName#", "SP" + index, "ParamRangeOption#", option,
                "ParamLowerLimit#", low, "ParamUpperLimit#", high };
    }

    private static String[] args(String[]... parts) {
        List<String> all = new ArrayList<>();
        for (String[] p : parts) {
            all.addAll(List.of(p));
        }
        return all.toArray(new String[0]);
    }

    private static List<String> flights(List<RfcIterator> rows) throws Exception {
        List<String> list = new ArrayList<>();
        for (RfcIterator r : rows) {
            list.add(r.getValue("SFLIGHT-CARRID") + r.getValue("SFLIGHT-CONNID") + " " + r.getValue("SFLIGHT-FLDATE"));
        }
        return list;
    }

    private static RfcIterator row(List<RfcIterator> rows, String key, String value) throws Exception {
        for (RfcIterator r : rows) {
            if (value.equals(r.getValue(key))) {
                return r;
            }
        }
        return null;
    }

    @Test
    void queryWithSelectionGivesMatchingRows() throws Exception {
        List<RfcIterator> rows = call(SAP, "sapadoExecuteQuery", args(
                new String[] { "UserGroup", GROUP, "Queryname", "BC_FLIGHTS" },
                selection("0", "EQ", "LH", ""), selection("1", "BT", "2025-01-01", "2025-01-31")));
        assertEquals(List.of("LH0400 2025-01-10", "LH0401 2025-01-12"), flights(rows));
        RfcIterator first = rows.get(0);
        assertEquals("Lufthansa", first.getValue("SCARR-CARRNAME"));
        assertEquals("FRANKFURT", first.getValue("SPFLI-CITYFROM"));
        assertEquals("666.00", first.getValue("SFLIGHT-PRICE"));
        assertEquals("310", first.getValue("SFLIGHT-SEATSOCC"));
    }

    @Test
    void selectionsExcludeByInputOnlyFieldsPatternsAndLimit() throws Exception {
        // NE on the airline, EQ on the country of departure, which the list doesn't show
        assertEquals(List.of("AA0017 2025-01-15", "AA0017 2025-02-15", "AA0064 2025-01-20"),
                flights(call(SAP, "sapadoExecuteQuery", args(new String[] { "UserGroup", GROUP, "Queryname", "BC_FLIGHTS" },
                        selection("0", "NE", "LH", ""), selection("2", "EQ", "US", "")))));
        assertEquals(2, call(SAP, "sapadoExecuteQuery", "UserGroup", GROUP, "Queryname", "BC_FLIGHTS", "Limit", "2").size());
        // the standard area's query, a pattern selection
        List<RfcIterator> carriers = call(SAP, "sapadoExecuteQuery", args(new String[] { "UserGroup", "ZFLIGHT",
                "Queryname", "ZCARRIERS", "Workspace", "Local" }, selection("0", "CP", "*A", "")));
        assertEquals(List.of("AA", "UA"), List.of(carriers.get(0).getValue("SCARR-CARRID"), carriers.get(1).getValue("SCARR-CARRID")));
        assertEquals(2, carriers.size());
        // nothing selected is no error (SAP's NO_DATA_SELECTED)
        assertTrue(call(SAP, "sapadoExecuteQuery", args(new String[] { "UserGroup", GROUP, "Queryname", "BC_FLIGHTS" },
                selection("0", "EQ", "XX", ""))).isEmpty());
    }

    @Test
    void variantSelectsAndSelectionsOverrideIt() throws Exception {
        assertEquals(List.of("LH0400 2025-01-10", "LH0401 2025-01-12"), flights(call(SAP, "sapadoExecuteQuery",
                "UserGroup", GROUP, "Queryname", "BC_FLIGHTS", "Variant", "lh_january")));
        // the airline given replaces the variant's, its date range stays
        assertEquals(List.of("AA0017 2025-01-15", "AA0064 2025-01-20"), flights(call(SAP, "sapadoExecuteQuery",
                args(new String[] { "UserGroup", GROUP, "Queryname", "BC_FLIGHTS", "Variant", "LH_JANUARY" },
                        selection("0", "EQ", "AA", "")))));
        SapQueryException e = assertThrows(SapQueryException.class, () -> call(SAP, "sapadoExecuteQuery",
                "UserGroup", GROUP, "Queryname", "BC_FLIGHTS", "Variant", "NONE"));
        assertTrue(e.getMessage().contains("NO_VARIANT"), e.getMessage());
    }

    // Through DriverManager: a table of type SAP Query is read with EXECUTEQUERY, the WHERE on its selection
    // fields (also the input-only one, which the rows don't show) going in as selections.
    @Test
    void driverReadsTheQueryTableWithItsSelections() throws Exception {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:sap:" + SAP + ";QueryMode=All");
             java.sql.Statement s = c.createStatement()) {
            java.sql.ResultSet all = s.executeQuery("SELECT * FROM BC_FLIGHTS");
            int n = 0;
            while (all.next()) {
                n++;
            }
            assertEquals(9, n);
            java.sql.ResultSet rs = s.executeQuery("SELECT \"SFLIGHT-CONNID\", \"SCARR-CARRNAME\" FROM BC_FLIGHTS "
                    + "WHERE \"SP$00003\" = 'US' AND \"SFLIGHT-CARRID\" = 'LH'");
            assertTrue(rs.next());
            assertEquals("0401 Lufthansa", rs.getString(1) + " " + rs.getString(2));
            assertFalse(rs.next());
        }
    }

    @Test
    void queryFieldsAreItsColumns() throws Exception {
        List<RfcIterator> cols = call(SAP + ";QueryMode=Global", "sapadoListColumns", "tablename", "BC_FLIGHTS");
        List<String> names = new ArrayList<>();
        for (RfcIterator c : cols) {
            names.add(c.getValue("ColumnName"));
        }
        assertEquals(List.of("SFLIGHT-CARRID", "SCARR-CARRNAME", "SFLIGHT-CONNID", "SPFLI-CITYFROM", "SPFLI-CITYTO",
                "SFLIGHT-FLDATE", "SFLIGHT-PRICE", "SFLIGHT-CURRENCY", "SFLIGHT-SEATSOCC", "SP$00003", "Variant"), names);
        RfcIterator carrid = row(cols, "ColumnName", "SFLIGHT-CARRID");
        assertEquals("0", carrid.getValue("other:inputindex"));
        assertEquals("false", carrid.getValue("IsPseudoColumn"));
        assertEquals("Airline Code", carrid.getValue("Description"));
        assertEquals("date", row(cols, "ColumnName", "SFLIGHT-FLDATE").getValue("DataTypeName"));
        assertEquals("1", row(cols, "ColumnName", "SFLIGHT-FLDATE").getValue("other:inputindex"));
        assertEquals("double", row(cols, "ColumnName", "SFLIGHT-PRICE").getValue("DataTypeName"));
        assertEquals("", row(cols, "ColumnName", "SFLIGHT-PRICE").getValue("other:inputindex"));
        RfcIterator country = row(cols, "ColumnName", "SP$00003");
        assertEquals("2", country.getValue("other:inputindex"));
        assertEquals("true", country.getValue("IsPseudoColumn"));
        assertEquals("Country of departure", country.getValue("Description"));
    }

    @Test
    void queryListHasTheQueriesOfBothAreas() throws Exception {
        List<RfcIterator> views = call(SAP + ";QueryMode=All", "sapadoListViews");
        RfcIterator flights = row(views, "TableName", "BC_FLIGHTS");
        assertEquals("SAPQuery", flights.getValue("other:saptabletype"));
        assertEquals(GROUP, flights.getValue("other:usergroup"));
        assertEquals("Global", flights.getValue("other:workspace"));
        RfcIterator carriers = row(views, "TableName", "ZCARRIERS");
        assertEquals("ZFLIGHT", carriers.getValue("other:usergroup"));
        assertEquals("Local", carriers.getValue("other:workspace"));
        assertNull(row(call(SAP + ";QueryMode=Global", "sapadoListViews"), "TableName", "ZCARRIERS"));
    }

    @Test
    void unknownQueryFailsWithSapError() throws Exception {
        SapQueryException e = assertThrows(SapQueryException.class,
                () -> call(SAP, "sapadoExecuteQuery", "UserGroup", GROUP, "Queryname", "NO_SUCH_QUERY"));
        assertTrue(e.getMessage().contains("NO_QUERY") && e.getMessage().contains("Query NO_SUCH_QUERY does not exist"),
                e.getMessage());
        e = assertThrows(SapQueryException.class,
                () -> call(SAP, "sapadoExecuteQuery", "UserGroup", "ZNOGROUP", "Queryname", "BC_FLIGHTS"));
        assertTrue(e.getMessage().contains("NO_USERGROUP"), e.getMessage());
        // a selection the query doesn't have
        e = assertThrows(SapQueryException.class, () -> call(SAP, "sapadoExecuteQuery",
                args(new String[] { "UserGroup", GROUP, "Queryname", "BC_FLIGHTS" }, selection("3", "EQ", "X", ""))));
        assertTrue(e.getMessage().contains("parameter SP3 is not recognized"), e.getMessage());
        // over SOAP-RFC (RFCUrl) the error names SAP's code and message
        SoapRfcServer soap = SoapRfcServer.start(0);
        try {
            ConversionException soapError = assertThrows(ConversionException.class, () -> call("ConnectionType=Soap;RFCUrl="
                    + soap.getUrl() + ";Client=001;User=DEVELOPER;Password=Down1oad", "sapadoExecuteQuery", "UserGroup",
                    GROUP, "Queryname", "NO_SUCH_QUERY"));
            assertTrue(soapError.getMessage().startsWith("ERROR: ") && soapError.getMessage().contains("NO_QUERY"),
                    soapError.getMessage());
        } finally {
            soap.stop();
        }
    }
}
