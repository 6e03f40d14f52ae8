/*
 * SQL dialect for Oracle. It builds queries with "?" placeholders and stores booleans as integers.
 * It pages results by wrapping the query in a ROWNUM filter instead of a LIMIT clause, and it
 * builds MERGE statements for upserts. All instances share one static type map. Copies keep the
 * JDBC driver class name given to the constructor.
 */
package CyvaRix;

import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

class OracleDialect extends DialectBase {
    /**
     * One instance shared by every OracleDialect and by the static paging helper.
     */
    public static final TypeMap typeMap = new SqlTypeMap();
    private String driverClass;

    public OracleDialect(String className) {
        driverClass = className;
    }

    /**
     * Falls back to the standard Oracle JDBC driver class name.
     */
    public OracleDialect() {
        this("oracle.jdbc.OracleDriver");
    }

    @Override
    public TypeMap getTypeMap() {
        return OracleDialect.typeMap;
    }

    @Override
    public String getPlaceholder() {
        return "?";
    }

    /**
     * Reported as true because buildSelect emulates limits with ROWNUM.
     */
    @Override
    public boolean supportsLimit() {
        return true;
    }

    @Override
    public boolean supportsSchemas() {
        return false;
    }

    @Override
    public boolean supportsCatalogs() { return false; }

    @Override
    public boolean supportsSequences() {
        return false;
    }

    @Override
    public Object convertValue(Object value, int type) throws SQLException {
        if (value instanceof Boolean) {
            // Booleans become 1 or 0 to match mapType, which stores BOOLEAN columns as INTEGER.
            return (boolean)value ? 1 : 0;
        }
        return super.convertValue(value, type);
    }

    @Override
    public int mapType(int type) {

        // Only BOOLEAN is remapped; every other type code passes through unchanged.
        switch (type) {
            case Types.BOOLEAN:
                return Types.INTEGER;
        }
        return type;
    }

    /**
     * The copy keeps the driver class but no other state of this instance.
     */
    @Override
    public DialectBase copy() { return new OracleDialect(driverClass); }

    @Override
    public String buildSelect(QueryRequest request) throws Exception {
        return OracleDialect.buildPagedSelect(request, this.getOrderSpec(), this.getTypeMap());
    }

    /**
     * Worked example: limit 10 and offset 20 give the condition "ROW_NUMBER" > 20 and "ROW_NUMBER"
     * <= 30. Offset 20 alone gives > 20, limit 10 alone gives <= 10, and a null interval, or one
     * with neither value positive, returns the plain formatted query.
     */
    static String buildPagedSelect(QueryRequest request, OrderSpec ordering, TypeMap typeMap) throws Exception {
        String sql = null;
        Interval interval = request.getInterval();
        // The query inside the ROWNUM paging without its own LIMIT and OFFSET.
        QueryStatement query = (QueryStatement) request.getStatement().clone();
        // The formatter must not emit limit or offset itself, because the ROWNUM wrapper applies
        // them.
        query.setLimit(-1);
        query.setOffset(0);
        IdentifierFormatter formatter = IdentifierFormatter.create(typeMap);
        formatter.setOrderSpec(ordering);
        // Has limit
        if (interval != null) {
            // {0} receives the formatted query and {1} the row-number condition; the inner select
            // numbers rows, and the outer select filters on that number.
            String sqlTemplate = "SELECT * FROM ( SELECT \"SQL\".*, ROWNUM \"ROW_NUMBER\" FROM ({0}) \"SQL\" ) WHERE \"ROW_NUMBER\" {1}";
            if (interval.getLimit() > 0 && interval.getOffset() > 0) {
                String cond = "> " + interval.getOffset() + " and \"ROW_NUMBER\" <= " + (interval.getLimit() + interval.getOffset());
                sql = Messages.format(sqlTemplate, new Object[]{formatter.format(query), cond});
            }
            else if (interval.getLimit() > 0 || interval.getOffset() > 0) {
                if (interval.getOffset() > 0) {
                    String cond = "> " + interval.getOffset();
                    sql = Messages.format(sqlTemplate, new Object[]{formatter.format(query), cond});
                }
                else if (interval.getLimit() > 0) {
                    String cond = "<= " + interval.getLimit();
                    sql = Messages.format(sqlTemplate, new Object[]{formatter.format(query), cond});
                }
            }
            else {
                sql = formatter.format(query);
            }
        }
        else {
            sql = formatter.format(query);
        }

        return sql;
    }

    @Override
    public String getDriverClass() {
        return driverClass;
    }

    @Override
    public String buildMergeStatement(String target, String source, List<String> columns, int[] pk) throws Exception {
        StringBuilder cond = new StringBuilder();
        StringBuilder updates = new StringBuilder();
        StringBuilder insColumns = new StringBuilder();
        StringBuilder insValues = new StringBuilder();

        for (int i = 0; i < columns.size(); i++) {
            String col = columns.get(i);
            if (insColumns.length() > 0) {
                insColumns.append(",");
            }
            insColumns.append(quoteIdentifier(col));

            boolean isKey = false;
            // Scans pk linearly for each column, which is fine for the few key columns a table
            // has.
            for (int j = 0; j < pk.length; j++) {
                if (pk[j] == i) {
                    isKey = true;
                    break;
                }
            }
            if (isKey) {
                if (cond.length() > 0) {
                    cond.append(" AND ");
                }
                cond.append("A.").append(quoteIdentifier(col)).append("=B.").append(quoteIdentifier(col));
            }
            else {
                if (updates.length() > 0) {
                    updates.append(",");
                }
                updates.append("A.").append(quoteIdentifier(col)).append("=B.").append(quoteIdentifier(col));
            }

            if (insValues.length() > 0) {
                insValues.append(",");
            }
            insValues.append("B.").append(quoteIdentifier(col));
        }

        StringBuilder sb = new StringBuilder();
        // With no key columns, ON (1=0) never matches, so every source row is inserted; when every
        // column is a key, the UPDATE clause is omitted.
        sb.append("MERGE INTO ").append(target)
                .append(" A")
                .append(" USING ").append(source).append(" B")
                .append(" ON (").append(cond.length() > 0 ? cond.toString() : "1=0").append(")")
                .append(updates.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + updates.toString() : "")
                .append(" WHEN NOT MATCHED THEN INSERT (").append(insColumns.toString()).append(")")
                .append(" VALUES (").append(insValues.toString()).append(")");
        return sb.toString();
    }

    @Override
    public String getVersion() throws Exception { return "9.0.0"; }

    @Override
    public String formatValue(String value) {
        // Null becomes the bare NULL keyword; otherwise single quotes are doubled, e.g. O'Brien
        // becomes O''Brien, before the text is placed into the value format.
        return value == null ? "NULL" : String.format(getValueFormat(), (StringUtil.isEmpty(value) ? value : value.replace("'", "''")));
    }
}
