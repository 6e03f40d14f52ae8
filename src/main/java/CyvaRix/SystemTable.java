package CyvaRix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

// A table the engine answers itself, from the connection instead of SAP, found by its name.
public abstract class SystemTable {
    private static final Map<String, Callable<SystemTable>> TABLES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        TABLES.put("sys_connection_hierarchy", ConnectionHierarchyTable::new);
        for (String name : InformationSchemaTable.names()) {
            TABLES.put("INFORMATION_SCHEMA." + name, () -> new InformationSchemaTable(name));
        }
    }

    private final String name;
    protected ColumnDescriptor2[] columns;

    protected SystemTable(String name) throws Exception {
        this.name = name;
    }

    // The system table of the name, ready to load, or null when no system table has it.
    public static SystemTable find(String name) throws ConversionException {
        Callable<SystemTable> table = TABLES.get(name);
        if (table == null) {
            return null;
        }
        try {
            SystemTable created = table.call();
            created.initialize();
            return created;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
    }

    // The rows on the connection, loaded by the WHERE's column = value parts, errors reported as the
    // connection's ReportMetadataExceptions says.
    public List<Object[]> load(Connection2 conn, Expression where) throws ConversionException {
        List<Object[]> rows = new ArrayList<>();
        try {
            for (Row row : loadRows(new ConnectionExecutionContext(conn), PropertiesParser.parseLevel(conn),
                    new FilterCriteria(where), null)) {
                rows.add(row.getValues());
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
        return rows;
    }

    // The system table schema.name (INFORMATION_SCHEMA's tables), else the one of the name, else null.
    public static SystemTable find(String schema, String name) throws ConversionException {
        SystemTable table = schema == null ? null : find(schema + "." + name);
        return table != null ? table : find(name);
    }

    // Marks the columns as the table's.
    public void initialize() throws Exception {
        for (ColumnDescriptor2 column : columns) {
            column.setAttribute("BaseTableName", name);
        }
    }

    public ColumnDescriptor2[] getColumns() {
        return columns;
    }

    public abstract List<Row> loadRows(ExecutionContext context, ErrorReportLevel reportLevel, FilterCriteria filter,
                                       ColumnSelection visibleColumns) throws Exception;

    protected ColumnDescriptor2 createColumn(int ordinal, String name, int size) {
        ColumnDescriptor2 column = new ColumnDescriptor2(name, Types.VARCHAR, ordinal);
        column.setAttribute("ColumnSize", Integer.toString(size));
        return column;
    }

    // The value the query's filter gives the column (column = value), or null.
    protected String getFilterValue(FilterCriteria filter, String column, ColumnSelection visibleColumns) {
        return filter == null ? null : filter.getValue(column);
    }

    // The columns the rows are loaded with: all of them; the engine picks what the query shows.
    protected ColumnDescriptor2[] selectColumns(ColumnDescriptor2[] all, ColumnSelection visibleColumns) {
        return all.clone();
    }

    protected HashMap<String, Integer> buildColumnMap(ColumnDescriptor2[] cols) {
        HashMap<String, Integer> map = new HashMap<>();
        for (int i = 0; i < cols.length; i++) {
            map.put(cols[i].getName().toLowerCase(), i);
        }
        return map;
    }
}
