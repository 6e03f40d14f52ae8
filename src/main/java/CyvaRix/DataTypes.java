package CyvaRix;

import java.sql.Types;
import java.util.Locale;

// The type names of the metadata (DataTypeName: "string", "int", "decimal", "date" ...) and their
// JDBC type codes (java.sql.Types), with the default sizes of each type.
public class DataTypes {
    // The JDBC type of a type name; an unknown or empty name is text.
    public static int fromName(String name) {
        if (StringUtil.isEmpty(name)) {
            return Types.VARCHAR;
        }
        switch (name.trim().toLowerCase(Locale.ROOT)) {
            case "int": case "integer": case "int32": return Types.INTEGER;
            case "bigint": case "long": case "int64": return Types.BIGINT;
            case "smallint": case "short": case "int16": return Types.SMALLINT;
            case "tinyint": case "byte": return Types.TINYINT;
            case "decimal": case "numeric": return Types.DECIMAL;
            case "double": return Types.DOUBLE;
            case "float": case "real": return Types.REAL;
            case "bool": case "boolean": return Types.BOOLEAN;
            case "date": return Types.DATE;
            case "time": return Types.TIME;
            case "datetime": case "timestamp": return Types.TIMESTAMP;
            case "binary": case "varbinary": return Types.VARBINARY;
            default: return Types.VARCHAR;
        }
    }

    // The type name of a JDBC type, as fromName reads it.
    public static String toName(int type) {
        switch (type) {
            case Types.INTEGER: return "int";
            case Types.BIGINT: return "bigint";
            case Types.SMALLINT: return "smallint";
            case Types.TINYINT: return "tinyint";
            case Types.DECIMAL: case Types.NUMERIC: return "decimal";
            case Types.DOUBLE: return "double";
            case Types.REAL: case Types.FLOAT: return "float";
            case Types.BOOLEAN: case Types.BIT: return "bool";
            case Types.DATE: return "date";
            case Types.TIME: return "time";
            case Types.TIMESTAMP: return "datetime";
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return "binary";
            default: return "string";
        }
    }

    // {column size, precision, scale} of the type: the defaults, replaced by the given values that are
    // numbers. With strict set, a given value that is not a number is an error.
    public static int[] getPrecisionInfo(PropertySource source, int type, String length, String precision,
                                         String scale, boolean strict) throws ConversionException {
        int[] sizes = ColumnSizing.computeSizes(type, length, scale);
        if (!StringUtil.isEmpty(precision)) {
            sizes[1] = StringUtil.toInt(precision, sizes[1]);
        }
        if (strict) {
            for (String value : new String[]{length, precision, scale}) {
                if (!StringUtil.isEmpty(value) && StringUtil.toInt(value, Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                    throw new ConversionException("metadata", "The size [" + value + "] is not a number.");
                }
            }
        }
        return sizes;
    }
}
