package CyvaRix;

import java.sql.Types;

// The size attributes of a column in a schema file (columnsize, precision, scale), each with a leading space.
public class AttributeFormat {
    public static String precisionAttributes(int type, int length, int precision, int scale) {
        StringBuilder attributes = new StringBuilder();
        if (length > 0) {
            attributes.append(" columnsize=\"").append(length).append('"');
        }
        boolean numeric = type == Types.DECIMAL || type == Types.NUMERIC || type == Types.DOUBLE
                || type == Types.FLOAT || type == Types.REAL;
        if (numeric && precision > 0) {
            attributes.append(" precision=\"").append(precision).append('"');
        }
        if (numeric && scale != 0) {
            attributes.append(" scale=\"").append(scale).append('"');
        }
        return attributes.toString();
    }
}
