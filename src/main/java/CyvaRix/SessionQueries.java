package CyvaRix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// The statements MySQL clients send about the session itself, answered by the server: SET (acknowledged; autocommit
// is set on the driver connection), USE, SHOW DATABASES/TABLES/VARIABLES/WARNINGS and SELECTs of system variables
// and session functions without FROM. Every other statement is the driver's.
final class SessionQueries {
    private static final Pattern SET = Pattern.compile("(?is)\\s*SET\\s.*");
    private static final Pattern AUTOCOMMIT = Pattern.compile("(?is).*\\bautocommit\\s*=\\s*(\\w+).*");
    private static final Pattern USE = Pattern.compile("(?is)\\s*USE\\s+`?([^`;\\s]+)`?\\s*;?\\s*");
    private static final Pattern SHOW = Pattern.compile("(?is)\\s*SHOW\\s+(?:FULL\\s+|SESSION\\s+|GLOBAL\\s+)?"
            + "(DATABASES|SCHEMAS|TABLES|VARIABLES|WARNINGS)(?:\\s+(?:FROM|IN)\\s+`?([^`;\\s]+)`?)?"
            + "(?:\\s+LIKE\\s+'([^']*)')?\\s*;?\\s*");
    private static final Pattern SELECT = Pattern.compile("(?is)\\s*SELECT\\s+(.+?)(?:\\s+LIMIT\\s+\\d+)?\\s*;?\\s*");
    private static final Pattern ITEM = Pattern.compile("(?is)\\s*(@@(?:session\\.|global\\.|local\\.)?(\\w+)"
            + "|(DATABASE|SCHEMA|USER|CURRENT_USER|CONNECTION_ID|VERSION)\\s*\\(\\s*\\))(?:\\s+(?:AS\\s+)?`?(\\w+)`?)?\\s*");

    private SessionQueries() {
    }

    // The reply to a session statement, or null when the statement is not one.
    static Response answer(ServerSession session, ProtocolListener listener, String sql) throws Exception {
        if (SET.matcher(sql).matches()) {
            // SET autocommit sets the session's driver connection's; the status and @@autocommit show it
            Matcher a = AUTOCOMMIT.matcher(sql);
            if (a.matches()) {
                boolean on = StringUtil.toBoolean(a.group(1), true);
                session.getCatalog().getSchema("mysql").setAutoCommit(on);
                session.setAutoCommit(on);
            }
            return new UpdateResult(session, new OkResponse(0, 0, 0, ""), false);
        }
        Matcher m = USE.matcher(sql);
        if (m.matches()) {
            if (!session.selectDatabase(m.group(1))) {
                return new ErrorPacket(session, SqlError.UNKNOWN_DATABASE.withMessage(
                        Messages.format("Unknown database '{0}'.", m.group(1))));
            }
            return new UpdateResult(session, new OkResponse(0, 0, 0, ""), false);
        }
        m = SHOW.matcher(sql);
        if (m.matches()) {
            return show(session, listener, m.group(1).toUpperCase(Locale.ROOT), m.group(2), m.group(3));
        }
        m = SELECT.matcher(sql);
        if (!m.matches()) {
            return null;
        }
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (String item : m.group(1).split(",")) {
            Matcher i = ITEM.matcher(item);
            if (!i.matches()) {
                return null;
            }
            names.add(i.group(4) != null ? i.group(4) : i.group(1).trim());
            if (i.group(2) != null) {
                Object value = variables(session).get(i.group(2).toLowerCase(Locale.ROOT));
                if (value == null) {
                    return new ErrorPacket(session, new SqlError(1193, "HY000",
                            Messages.format("Unknown system variable '{0}'", i.group(2))));
                }
                values.add(value);
            } else {
                values.add(function(session, i.group(3).toUpperCase(Locale.ROOT)));
            }
        }
        List<Object[]> rows = new ArrayList<>();
        rows.add(values.toArray());
        return result(session, listener, names.toArray(new String[0]), rows);
    }

    private static Object function(ServerSession session, String name) {
        switch (name) {
            case "DATABASE":
            case "SCHEMA":
                return session.getCurrentDatabase();
            case "CONNECTION_ID":
                return (long) session.getConnectionId();
            case "VERSION":
                return session.getSession().serverVersion;
            default:
                return session.getLogin().user.getName() + "@" + session.getLogin().user.getHost();
        }
    }

    private static Map<String, Object> variables(ServerSession session) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("version", session.getSession().serverVersion);
        v.put("version_comment", "SAP ERP through the CyvaRix JDBC driver");
        v.put("max_allowed_packet", 16777216L);
        v.put("autocommit", session.getStatus() == 0 ? 1L : 0L);
        for (String name : new String[] { "character_set_client", "character_set_connection",
                "character_set_results", "character_set_server", "character_set_database" }) {
            v.put(name, "utf8mb4");
        }
        v.put("collation_connection", "utf8mb4_general_ci");
        v.put("collation_server", "utf8mb4_general_ci");
        v.put("sql_mode", "");
        v.put("time_zone", "SYSTEM");
        v.put("system_time_zone", java.util.TimeZone.getDefault().getID());
        v.put("lower_case_table_names", 1L);
        v.put("transaction_isolation", "REPEATABLE-READ");
        v.put("tx_isolation", "REPEATABLE-READ");
        v.put("transaction_read_only", 0L);
        v.put("tx_read_only", 0L);
        v.put("auto_increment_increment", 1L);
        v.put("wait_timeout", 28800L);
        v.put("interactive_timeout", 28800L);
        v.put("net_write_timeout", 60L);
        v.put("license", "");
        v.put("init_connect", "");
        v.put("query_cache_size", 0L);
        return v;
    }

    private static Response show(ServerSession session, ProtocolListener listener, String what, String database,
            String like) throws Exception {
        List<Object[]> rows = new ArrayList<>();
        switch (what) {
            case "DATABASES":
            case "SCHEMAS":
                for (String name : session.getCatalog().databases.keySet()) {
                    if (like == null || likes(like, name)) {
                        rows.add(new Object[] { name });
                    }
                }
                return result(session, listener, new String[] { "Database" }, rows);
            case "TABLES":
                String db = database != null ? database : session.getCurrentDatabase();
                DatabaseEntry entry = session.getCatalog().findDatabase(db);
                if (entry == null) {
                    return new ErrorPacket(session, db == null ? new SqlError(1046, "3D000", "No database selected")
                            : SqlError.UNKNOWN_DATABASE.withMessage(Messages.format("Unknown database '{0}'.", db)));
                }
                DbConnection c = entry.getSchema();
                for (TableRecord[] records : new TableRecord[][] { c.getTables(null, null, null), c.getViews(null, null, null) }) {
                    for (TableRecord t : records) {
                        if (entry.getName().equalsIgnoreCase(t.schema) && (like == null || likes(like, t.name))) {
                            rows.add(new Object[] { t.name });
                        }
                    }
                }
                return result(session, listener, new String[] { "Tables_in_" + entry.getName() }, rows);
            case "VARIABLES":
                for (Map.Entry<String, Object> v : variables(session).entrySet()) {
                    if (like == null || likes(like, v.getKey())) {
                        rows.add(new Object[] { v.getKey(), String.valueOf(v.getValue()) });
                    }
                }
                return result(session, listener, new String[] { "Variable_name", "Value" }, rows);
            default:
                return result(session, listener, new String[] { "Level", "Code", "Message" }, rows);
        }
    }

    // LIKE's % as the wildcard StringUtil.matches reads.
    private static boolean likes(String like, String value) {
        return StringUtil.matches(like.replace('%', '*'), value);
    }

    // A text result set of the rows; the column types follow the first row's values.
    private static Response result(ServerSession session, ProtocolListener listener, String[] names, List<Object[]> rows) {
        ColumnDescriptor2[] columns = new ColumnDescriptor2[names.length];
        for (int i = 0; i < names.length; i++) {
            boolean number = !rows.isEmpty() && rows.get(0)[i] instanceof Long;
            columns[i] = new ColumnDescriptor2(names[i], number ? java.sql.Types.BIGINT : java.sql.Types.VARCHAR, i);
        }
        ResultCursor cursor = new ResultCursor(columns, rows);
        return new SapBulkWriteTask(listener, session, new OpenCursor(null, ColumnReader.readColumns(columns), cursor), false);
    }
}
