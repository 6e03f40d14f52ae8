package CyvaRix;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

// The JDBC interfaces over a Connection2: each a proxy that serves the methods the driver's jobs use and
// throws SQLFeatureNotSupportedException for the others. Errors reach the caller as SQLException.
public final class JdbcProxy {
    private JdbcProxy() {
    }

    private interface Handler {
        Object handle(String name, Object[] args) throws Exception;
    }

    private static final Object UNHANDLED = new Object();

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, String label, Handler handler) {
        InvocationHandler h = (p, method, args) -> {
            Object[] a = args == null ? new Object[0] : args;
            switch (method.getName()) {
                case "toString": return label;
                case "hashCode": return System.identityHashCode(p);
                case "equals": return p == a[0];
                case "unwrap": throw new SQLException("Not a wrapper for " + a[0]);
                case "isWrapperFor": return false;
                default: break;
            }
            Object result;
            try {
                result = handler.handle(method.getName(), a);
            } catch (SQLException e) {
                throw e;
            } catch (InvocationTargetException e) {
                throw sqlException(e.getCause());
            } catch (Exception e) {
                throw sqlException(e);
            }
            if (result == UNHANDLED) {
                throw new SQLFeatureNotSupportedException(type.getSimpleName() + "." + method.getName() + " is not supported.");
            }
            return result;
        };
        return (T) Proxy.newProxyInstance(JdbcProxy.class.getClassLoader(), new Class<?>[] { type }, h);
    }

    private static SQLException sqlException(Throwable e) {
        String message = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
        return new SQLException(message, null, e instanceof ServiceException ? ((ServiceException) e).getErrorCode() : 0, e);
    }

    public static Connection connection(Connection2 conn, String url) {
        boolean[] closed = { false };
        return proxy(Connection.class, "Connection " + conn.getName(), (name, a) -> {
            switch (name) {
                case "createStatement": return statement(conn, null);
                case "prepareStatement": return statement(conn, (String) a[0]);
                case "prepareCall": return proxyCall(conn, (String) a[0]);
                case "getMetaData": return metaData(conn, url);
                case "setAutoCommit": conn.setAutoCommit((Boolean) a[0]); return null;
                case "getAutoCommit": return conn.getAutoCommit();
                case "commit": conn.commit(); return null;
                case "rollback": conn.rollback(); return null;
                case "close": if (!closed[0]) { conn.close(); closed[0] = true; } return null;
                case "isClosed": return closed[0];
                default: return UNHANDLED;
            }
        });
    }

    // A call, also in the JDBC escape {call name(?, ...)}.
    private static CallableStatement proxyCall(Connection2 conn, String sql) {
        sql = sql.trim().replaceFirst("^\\{\\s*((?i)call\\b.*?)\\s*}$", "$1");
        return (CallableStatement) statement(conn, sql, CallableStatement.class);
    }

    private static Statement statement(Connection2 conn, String sql) {
        return statement(conn, sql, sql == null ? Statement.class : PreparedStatement.class);
    }

    // A statement; with SQL it is prepared, with ? parameters set by index.
    private static Statement statement(Connection2 conn, String preparedSql, Class<? extends Statement> type) {
        List<Object> parameters = new ArrayList<>();
        ResultSet[] last = { null };
        int[] queryTimeout = { 0 };
        return proxy(type, "Statement", (name, a) -> {
            switch (name) {
                case "executeQuery":
                case "execute": {
                    String sql = a.length > 0 ? (String) a[0] : preparedSql;
                    DataStatementConfig config = DataStatementConfig.builderFrom(conn).build();
                    last[0] = resultSet(conn.executeQuery(sql, parameters.toArray(), config.effectiveTimeout(queryTimeout[0])));
                    return name.equals("execute") ? Boolean.TRUE : last[0];
                }
                case "setQueryTimeout": queryTimeout[0] = (Integer) a[0]; return null;
                case "getQueryTimeout": return DataStatementConfig.builderFrom(conn).build().effectiveTimeout(queryTimeout[0]);
                case "getResultSet": return last[0];
                case "getUpdateCount": return -1;
                case "getMoreResults": last[0] = null; return false;
                case "setString": case "setInt": case "setLong": case "setBigDecimal": case "setDouble":
                case "setObject": case "setDate": case "setBoolean": {
                    int index = (Integer) a[0];
                    while (parameters.size() < index) {
                        parameters.add(null);
                    }
                    parameters.set(index - 1, a[1]);
                    return null;
                }
                case "setNull": {
                    int index = (Integer) a[0];
                    while (parameters.size() < index) {
                        parameters.add(null);
                    }
                    parameters.set(index - 1, null);
                    return null;
                }
                case "clearParameters": parameters.clear(); return null;
                case "close": return null;
                default: return UNHANDLED;
            }
        });
    }

    public static ResultSet resultSet(ResultSource source) throws Exception {
        ColumnDescriptor2[] columns = source.getColumns();
        boolean[] wasNull = { false };
        return proxy(ResultSet.class, "ResultSet", (name, a) -> {
            switch (name) {
                case "next": return source.moveNext();
                case "getMetaData": return resultSetMetaData(columns);
                case "findColumn": return findColumn(columns, (String) a[0]);
                case "wasNull": return wasNull[0];
                case "close": return null;
                case "isClosed": return false;
                case "getObject": case "getString": case "getInt": case "getLong": case "getDouble":
                case "getBigDecimal": case "getBoolean": case "getDate": case "getTime": case "getTimestamp": {
                    int index = a[0] instanceof String ? findColumn(columns, (String) a[0]) : (Integer) a[0];
                    Object value = source.getValue(index - 1);
                    wasNull[0] = value == null;
                    return convert(name, value);
                }
                default: return UNHANDLED;
            }
        });
    }

    private static int findColumn(ColumnDescriptor2[] columns, String label) throws SQLException {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getName().equalsIgnoreCase(label)) {
                return i + 1;
            }
        }
        throw new SQLException("The column '" + label + "' is not in the result.");
    }

    private static Object convert(String getter, Object value) throws SQLException {
        switch (getter) {
            case "getString": return value == null ? null : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
            case "getInt": return value == null ? 0 : number(value).intValue();
            case "getLong": return value == null ? 0L : number(value).longValue();
            case "getDouble": return value == null ? 0.0 : number(value).doubleValue();
            case "getBigDecimal": return value == null ? null : number(value);
            case "getBoolean": return value != null && (value instanceof Boolean ? (Boolean) value : StringUtil.toBoolean(value.toString(), false));
            case "getDate": return value == null || value instanceof java.sql.Date ? value : java.sql.Date.valueOf(value.toString());
            case "getTime": return value == null || value instanceof java.sql.Time ? value : java.sql.Time.valueOf(value.toString());
            case "getTimestamp": return value == null || value instanceof java.sql.Timestamp ? value : java.sql.Timestamp.valueOf(value.toString());
            default: return value;
        }
    }

    private static BigDecimal number(Object value) throws SQLException {
        try {
            return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new SQLException("'" + value + "' is not a number.");
        }
    }

    private static ResultSetMetaData resultSetMetaData(ColumnDescriptor2[] columns) {
        return proxy(ResultSetMetaData.class, "ResultSetMetaData", (name, a) -> {
            if (name.equals("getColumnCount")) {
                return columns.length;
            }
            ColumnDescriptor2 c = columns[(Integer) a[0] - 1];
            switch (name) {
                case "getColumnName": case "getColumnLabel": return c.getName();
                case "getColumnType": return c.getDataType();
                case "getColumnTypeName": return typeName(c.getDataType());
                case "getPrecision": return c.getColumnSize();
                case "getScale": return c.getScale();
                case "isNullable": return ResultSetMetaData.columnNullableUnknown;
                default: return UNHANDLED;
            }
        });
    }

    private static String typeName(int type) {
        for (java.lang.reflect.Field f : Types.class.getFields()) {
            try {
                if (f.getInt(null) == type) {
                    return f.getName();
                }
            } catch (IllegalAccessException e) {
                break;
            }
        }
        return "OTHER";
    }

    private static DatabaseMetaData metaData(Connection2 conn, String url) {
        return proxy(DatabaseMetaData.class, "DatabaseMetaData", (name, a) -> {
            switch (name) {
                case "getURL": return url;
                case "getDriverName": return "CyvaRix SAP ERP JDBC Driver";
                case "getDatabaseProductName": return "SAP ERP";
                case "getTables": return resultSet(conn.getTables((String) a[2]));
                case "getColumns": return resultSet(conn.getColumns((String) a[2], (String) a[3]));
                case "getProcedures": return resultSet(conn.getProcedures((String) a[2]));
                case "getProcedureColumns": return resultSet(conn.getProcedureColumns((String) a[2], (String) a[3]));
                default: return UNHANDLED;
            }
        });
    }
}
