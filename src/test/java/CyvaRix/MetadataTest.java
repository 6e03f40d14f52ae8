package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

// Table metadata through the operations by name (LISTCOLUMNS, LISTVIEWS, CLEARCACHE), against the stand-in SAP.
class MetadataTest {
    private static final String SAP = "ConnectionType=JCo;Host=localhost;SystemNumber=00;Client=001;User=DEVELOPER;Password=Down1oad";

    private static List<RfcIterator> call(Connection2 conn, String op, String... args) throws Exception {
        return conn.operation(op, null, conn.getContext(), args);
    }

    private static RfcIterator row(List<RfcIterator> rows, String key, String value) throws Exception {
        for (RfcIterator r : rows) {
            if (value.equals(r.getValue(key))) {
                return r;
            }
        }
        return null;
    }

    private static List<String> values(List<RfcIterator> rows, String key) throws Exception {
        List<String> list = new ArrayList<>();
        for (RfcIterator r : rows) {
            list.add(r.getValue(key));
        }
        return list;
    }

    @Test
    void listColumnsGivesKeysTypesLengthsAndForeignKeys() throws Exception {
        List<RfcIterator> cols = call(new Connection2(SAP), "sapadoListColumns", "tablename", "SPFLI");
        assertEquals(List.of("MANDT", "CARRID", "CONNID", "COUNTRYFR", "CITYFROM", "AIRPFROM", "COUNTRYTO", "CITYTO",
                "AIRPTO", "FLTIME", "DEPTIME", "ARRTIME", "DISTANCE", "DISTID", "FLTYPE", "PERIOD"), values(cols, "ColumnName"));
        RfcIterator carrid = row(cols, "ColumnName", "CARRID");
        assertEquals("true", carrid.getValue("IsKey"));
        assertEquals("string", carrid.getValue("DataTypeName"));
        assertEquals("3", carrid.getValue("ColumnSize"));
        assertEquals("[SCARR].[CARRID]", carrid.getValue("References"));
        assertEquals("[T005].[LAND1]", row(cols, "ColumnName", "COUNTRYTO").getValue("References"));
        assertEquals("false", row(cols, "ColumnName", "CITYFROM").getValue("IsKey"));
        assertNull(row(cols, "ColumnName", "CITYFROM").getValue("References"));
        RfcIterator distance = row(cols, "ColumnName", "DISTANCE");
        assertEquals("decimal", distance.getValue("DataTypeName"));
        assertEquals("4", distance.getValue("NumericScale"));
        assertEquals("QUAN", distance.getValue("other:datatype"));
        assertEquals("int", row(cols, "ColumnName", "FLTIME").getValue("DataTypeName"));
        assertEquals("time", row(cols, "ColumnName", "DEPTIME").getValue("DataTypeName"));
        // NUMC is text by default (MapNUMCToVarchar), its initial value all zeros
        assertEquals("string", row(cols, "ColumnName", "CONNID").getValue("DataTypeName"));
        assertEquals("0000", row(cols, "ColumnName", "CONNID").getValue("other:initialvalue"));
    }

    @Test
    void tableWithChangeDocumentsGetsTheReplicationColumn() throws Exception {
        List<RfcIterator> cols = call(new Connection2(SAP), "sapadoListColumns", "tablename", "SFLIGHT");
        RfcIterator pseudo = row(cols, "ColumnName", "ReplicateDateTimeColumn");
        assertNotNull(pseudo);
        assertEquals("true", pseudo.getValue("IsPseudoColumn"));
        assertNull(row(call(new Connection2(SAP), "sapadoListColumns", "tablename", "SCARR"),
                "ColumnName", "ReplicateDateTimeColumn"));
    }

    @Test
    void listColumnsOfAnUnknownTableFailsWithSapsError() throws Exception {
        Exception e = assertThrows(Exception.class,
                () -> call(new Connection2(SAP), "sapadoListColumns", "tablename", "ZNOSUCHTABLE"));
        assertTrue(StringUtil.describeError(e).contains("NOT_FOUND") || StringUtil.describeError(e).contains("ZNOSUCHTABLE"),
                StringUtil.describeError(e));
    }

    @Test
    void listViewsGivesTheTablesOfTheTableModeWithTheirClass() throws Exception {
        List<RfcIterator> tables = call(new Connection2(SAP), "sapadoListViews");
        // TableMode TransparentApplication: transparent tables of delivery class A
        assertEquals(List.of("SCARR", "SPFLI", "SFLIGHT", "SBOOK", "CDHDR"), values(tables, "TableName"));
        assertEquals("TRANSP", row(tables, "TableName", "SPFLI").getValue("other:tableClass"));
        assertEquals("SAPTable", row(tables, "TableName", "SPFLI").getValue("other:saptabletype"));

        List<RfcIterator> all = call(new Connection2(SAP + ";TableMode=All"), "sapadoListViews");
        assertEquals("CLUSTER", row(all, "TableName", "CDPOS").getValue("other:tableClass"));
        assertEquals("VIEW", row(all, "TableName", "DD05Q").getValue("other:tableClass"));
    }

    @Test
    void listViewsWithLabelsAndDescriptions() throws Exception {
        List<RfcIterator> tables = call(new Connection2(SAP + ";UseLabels=TablesAndColumns;IncludeMetadataDescription=Tables"),
                "sapadoListViews");
        RfcIterator airline = row(tables, "TableName", "Airline");
        assertNotNull(airline, values(tables, "TableName").toString());
        assertEquals("SCARR", airline.getValue("other:saptablename"));
        assertEquals("Airline", airline.getValue("Description"));
    }

    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void listedTablesAreReadPageByPageWithKeyPaging() throws Exception {
        // names joined with OR, then "AND TABNAME > ..." for the next page: each table exactly once
        List<RfcIterator> tables = call(new Connection2(SAP + ";Tables=SPFLI,SCARR,T005;PaginationScheme=Key;PageSize=1"),
                "sapadoListViews");
        assertEquals(List.of("SCARR", "SPFLI", "T005"), values(tables, "TableName"));
        assertEquals("TABLE", tables.get(0).getValue("TableType"));
    }

    @Test
    void listedTablesAreTablesUnderTheirLabelsToo() throws Exception {
        List<RfcIterator> tables = call(new Connection2(SAP + ";Tables=SCARR,SPFLI;UseLabels=Tables"), "sapadoListViews");
        assertEquals(List.of("Airline", "Flight schedule"), values(tables, "TableName"));
        assertEquals(List.of("TABLE", "TABLE"), values(tables, "TableType"));
    }

    @Test
    void columnsAreCachedUntilClearCache() throws Exception {
        Connection2 conn = new Connection2(SAP);
        ColumnDescriptor2[] first = PropertiesParser.getColumns(conn, "SCARR");
        assertEquals("CARRID", first[1].getName());
        assertTrue(first[1].isKey());
        assertSame(first[1], PropertiesParser.getColumns(conn, "SCARR")[1]);
        assertEquals("TRANSP", PropertiesParser.getTableInfo(conn, null, null, "SCARR").getAttribute("other:tableClass"));

        call(conn, "sapadoClearCache");
        ColumnDescriptor2[] again = PropertiesParser.getColumns(conn, "SCARR");
        assertNotSame(first[1], again[1]);
        assertEquals(first.length, again.length);
    }

    @Test
    void columnsOfATableNamedByItsLabel() throws Exception {
        // with labels the table name is SCARR's description; LISTCOLUMNS looks the SAP name up in the table list
        List<RfcIterator> cols = call(new Connection2(SAP + ";UseLabels=Tables"), "sapadoListColumns", "tablename", "Airline");
        assertEquals("CARRID", cols.get(1).getValue("other:internalname"));
    }
}
