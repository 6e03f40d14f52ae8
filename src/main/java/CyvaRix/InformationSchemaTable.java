package CyvaRix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

// INFORMATION_SCHEMA.SCHEMATA, TABLES and COLUMNS as the remoting server's clients read them: the driver's
// schemas (with INFORMATION_SCHEMA and mysql), tables and views, and their columns. The WHERE parts that
// InfoSchemaFilter takes (= on the schema and table columns) decide what is loaded; the engine applies the rest.
class InformationSchemaTable extends SystemTable {
    private static final String[][] COLUMNS = {
        { "CATALOG_NAME", "SCHEMA_NAME", "DEFAULT_CHARACTER_SET_NAME", "DEFAULT_COLLATION_NAME" },
        { "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "TABLE_TYPE", "TABLE_COMMENT" },
        { "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "COLUMN_NAME", "ORDINAL_POSITION", "IS_NULLABLE",
            "DATA_TYPE", "CHARACTER_MAXIMUM_LENGTH", "NUMERIC_PRECISION", "NUMERIC_SCALE", "COLUMN_TYPE" } };
    private static final String[] NAMES = { "SCHEMATA", "TABLES", "COLUMNS" };

    private final int kind;

    InformationSchemaTable(String name) throws Exception {
        super("INFORMATION_SCHEMA." + name);
        kind = java.util.Arrays.asList(NAMES).indexOf(name);
    }

    static String[] names() {
        return NAMES;
    }

    @Override
    public void initialize() throws Exception {
        String[] names = COLUMNS[kind];
        columns = new ColumnDescriptor2[names.length];
        for (int i = 0; i < names.length; i++) {
            columns[i] = names[i].equals("ORDINAL_POSITION") || names[i].startsWith("NUMERIC_")
                    || names[i].equals("CHARACTER_MAXIMUM_LENGTH")
                    ? new ColumnDescriptor2(names[i], Types.BIGINT, i) : createColumn(i, names[i], 255);
        }
        super.initialize();
    }

    @Override
    public List<Object[]> load(Connection2 conn, Expression where) throws ConversionException {
        SelectStatement select = new SelectStatement(ParserContext.defaults());
        select.setWhere((Condition) where);
        return super.load(conn, ((PushdownResult) new InfoSchemaFilter().analyze(select)).getWhere());
    }

    @Override
    public List<Row> loadRows(ExecutionContext context, ErrorReportLevel reportLevel, FilterCriteria filter,
            ColumnSelection visibleColumns) throws Exception {
        Connection2 conn = (Connection2) ((ConnectionExecutionContext) context).getConnection();
        DbConnection metadata = new ConnectionMetaData(conn, "", "");
        String schema = getFilterValue(filter, "TABLE_SCHEMA", visibleColumns);
        String table = getFilterValue(filter, "TABLE_NAME", visibleColumns);
        List<TableRecord> tables = new ArrayList<>();
        for (TableRecord[] records : new TableRecord[][] { metadata.getTables(null, null, null),
                metadata.getViews(null, null, null) }) {
            for (TableRecord t : records) {
                if ((schema == null || schema.equalsIgnoreCase(t.schema)) && (table == null || table.equalsIgnoreCase(t.name))) {
                    tables.add(t);
                }
            }
        }
        List<Object[]> values = new ArrayList<>();
        if (kind == 0) {
            Set<String> schemas = new LinkedHashSet<>(List.of("INFORMATION_SCHEMA", "mysql"));
            tables.forEach(t -> schemas.add(t.schema));
            String name = getFilterValue(filter, "SCHEMA_NAME", visibleColumns);
            for (String s : schemas) {
                if (name == null || name.equalsIgnoreCase(s)) {
                    values.add(new Object[] { "def", s, "utf8mb4", "utf8mb4_general_ci" });
                }
            }
        }
        for (TableRecord t : tables) {
            if (kind == 1) {
                boolean view = java.util.Arrays.asList(conn.getObjectTypes().viewTypes()).contains(t.type);
                values.add(new Object[] { "def", t.schema, t.name, view ? "VIEW" : "BASE TABLE", t.remarks });
            } else if (kind == 2) {
                for (ColumnMetadata c : metadata.getColumns(null, t.schema, t.name)) {
                    int[] precisionAndScale = new int[2];
                    String type = SqlTypeMapper.describeType(c.dataType, precisionAndScale).toLowerCase();
                    values.add(new Object[] { "def", t.schema, t.name, c.name, (long) c.position, c.nullable ? "YES" : "NO",
                            type, (long) c.length, (long) c.precision, (long) c.scale,
                            SqlTypeMapper.toSqlTypeName(c.dataType, c.length, c.precision, c.scale, false).toLowerCase() });
                }
            }
        }
        List<Row> rows = new ArrayList<>();
        HashMap<String, Integer> columnMap = buildColumnMap(columns);
        for (Object[] v : values) {
            rows.add(new TableRow(new RowEntry("", new RowValues(false, columnMap, new Vector<>(java.util.Arrays.asList(v)), null)), true));
        }
        return rows;
    }
}
