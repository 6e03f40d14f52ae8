package CyvaRix;

import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

// The SQL of a target database that replicated rows are written to: its JDBC driver, how it pages a
// SELECT, and how it merges staged rows into a table (keyed by the columns at the positions pk).
public abstract class DialectBase {
    private static final QuoteFormat QUOTES = new QuoteFormat("\"%s\"", "?", false, true, false, false, false);

    public abstract String getDriverClass();

    public abstract DialectBase copy();

    public abstract String buildMergeStatement(String target, String source, List<String> columns, int[] pk) throws Exception;

    public TypeMap getTypeMap() {
        return new SqlTypeMap();
    }

    public String getPlaceholder() {
        return "?";
    }

    public boolean supportsLimit() {
        return true;
    }

    public boolean supportsSchemas() {
        return true;
    }

    public boolean supportsCatalogs() {
        return true;
    }

    public boolean supportsSequences() {
        return false;
    }

    // A value as the target's column of that JDBC type takes it: text for the character types.
    public Object convertValue(Object value, int type) throws SQLException {
        boolean text = type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR || type == Types.NVARCHAR;
        return value != null && text ? value.toString() : value;
    }

    public int mapType(int type) {
        return getTypeMap().mapType(type);
    }

    // The statement as the target's SQL, LIMIT and OFFSET included.
    public String buildSelect(QueryRequest request) throws Exception {
        IdentifierFormatter formatter = IdentifierFormatter.create(getTypeMap());
        formatter.setOrderSpec(getOrderSpec());
        return formatter.format(request.getStatement());
    }

    // The version of the target's JDBC driver.
    public String getVersion() throws Exception {
        Driver driver = (Driver) Class.forName(getDriverClass()).getDeclaredConstructor().newInstance();
        return driver.getMajorVersion() + "." + driver.getMinorVersion();
    }

    // A text value as a literal of the target's SQL.
    public String formatValue(String value) {
        return value == null ? "NULL" : String.format(getValueFormat(), value.replace("'", "''"));
    }

    protected OrderSpec getOrderSpec() {
        return OrderSpec.DEFAULT;
    }

    protected String getValueFormat() {
        return "'%s'";
    }

    protected String quoteIdentifier(String name) {
        return QUOTES.quote(name);
    }
}
