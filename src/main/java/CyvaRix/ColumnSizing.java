package CyvaRix;

import java.sql.Types;

// The sizes of a column of a JDBC type: {column size, precision, scale}.
public class ColumnSizing {
    // The sizes of the type; length (characters, bytes or digits) and decimals replace the defaults when
    // they are numbers.
    public static int[] computeSizes(int type, String length, String decimals) {
        int given = StringUtil.toInt(length, -1);
        int scale = StringUtil.toInt(decimals, 0);
        switch (type) {
            case Types.INTEGER: return new int[]{11, 10, 0};
            case Types.BIGINT: return new int[]{20, 19, 0};
            case Types.SMALLINT: return new int[]{6, 5, 0};
            case Types.TINYINT: return new int[]{4, 3, 0};
            case Types.BOOLEAN: case Types.BIT: return new int[]{1, 1, 0};
            case Types.DATE: return new int[]{10, 10, 0};
            case Types.TIME: return new int[]{8, 8, 0};
            case Types.TIMESTAMP: return new int[]{26, 26, 6};
            case Types.DOUBLE: case Types.FLOAT: return new int[]{24, 15, scale};
            case Types.REAL: return new int[]{14, 7, 0};
            case Types.DECIMAL: case Types.NUMERIC: {
                int precision = given > 0 ? given : 38;
                return new int[]{precision + 2, precision, scale};
            }
            default: {
                // text and binary: the length, else unbounded
                int size = given > 0 ? given : -1;
                return new int[]{size, size, 0};
            }
        }
    }

    public static String getTypeName(int type) {
        return DataTypes.toName(type);
    }
}
