package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

// The result adapters over rows held in memory.
class ResultAdapterTest {
    private static List<Object> row(ResultSource source) throws Exception {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < source.getColumns().length; i++) {
            values.add(source.getValue(i));
        }
        return values;
    }

    @Test
    void syncColumnsFollowTheSourceColumns() throws Exception {
        ColumnDescriptor2[] columns = {new ColumnDescriptor2("K", Types.VARCHAR, 0), new ColumnDescriptor2("TS", Types.TIMESTAMP, 1)};
        List<Object[]> rows = new ArrayList<>();
        rows.add(new Object[] {"a", "2025-01-01 10:00:00"});
        ResultSource sync = new SyncColumnsResultSet(new RecordSet(columns, rows), true, "ts", false, false, false);
        List<String> names = new ArrayList<>();
        for (ColumnDescriptor2 c : sync.getColumns()) {
            names.add(c.getName());
        }
        assertEquals(List.of("K", "TS", "_cdatasync_active", "_cdatasync_start", "_cdatasync_end", "_cdatasync_operation",
                "_cdatasync_version"), names);
        assertTrue(sync.moveNext());
        List<Object> values = row(sync);
        assertEquals(List.of("a", "2025-01-01 10:00:00", true), values.subList(0, 3));
        assertEquals(List.of("I", "ts"), values.subList(5, 7));
        assertNull(values.get(4));
        // Sync mode without checksums: the start is the source's timestamp column.
        sync = new SyncColumnsResultSet(new RecordSet(columns, rows), false, "TS", true, true, true);
        assertEquals(5, sync.getColumns().length);
        assertTrue(sync.moveNext());
        assertEquals(List.of("a", "2025-01-01 10:00:00", true, "2025-01-01 10:00:00"), row(sync).subList(0, 4));
    }

    @Test
    void valuesAreTypedByTheFirstRow() throws Exception {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:sap:ConnectionType=JCo;Host=localhost;"
                + "SystemNumber=00;Client=001;User=DEVELOPER;Password=Down1oad");
             java.sql.ResultSet rs = c.createStatement().executeQuery("VALUES (1 + 1, 'a', NULL), (2.5, UPPER('b'), 3)")) {
            assertEquals("Column1", rs.getMetaData().getColumnName(2));
            assertEquals(Types.DECIMAL, rs.getMetaData().getColumnType(1));
            List<String> rows = new ArrayList<>();
            while (rs.next()) {
                rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getObject(3));
            }
            assertEquals(List.of("2|a|null", "2.5|B|3"), rows);
        }
    }

    @Test
    void groupedTableColumnsComeFromTheSelectList() {
        AbstractGroupedTable table = new AbstractGroupedTable(QueryRequest.parse("SELECT CARRID, PRICE * 2 AS P FROM SAP.SFLIGHT",
                ParserContext.defaults()), null) {
        };
        table.resolveColumns();
        assertEquals(2, table.resultColumns.length);
        ColumnDescriptor2 p = table.resultColumns[1];
        assertEquals(List.of("P", Types.VARCHAR, 2000, "SAP"), List.of(p.getAlias(), p.getDataType(), p.getColumnSize(), p.getSchemaName()));
        assertEquals("CARRID", table.resultColumns[0].getName());
    }
}
