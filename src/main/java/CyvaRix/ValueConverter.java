package CyvaRix;

import java.math.BigDecimal;

// Converts the values SQL hands to functions and results: null gives the default; a value that can't be
// converted is an error.
public class ValueConverter {
    public static final ValueConverter DEFAULT = new ValueConverter();

    public static String asString(Object value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    public static int toInt(Object value, int defaultValue) throws ConversionException {
        BigDecimal n = toNumber(value);
        return n == null ? defaultValue : n.intValue();
    }

    public static double toDouble(Object value, double defaultValue) throws ConversionException {
        BigDecimal n = toNumber(value);
        return n == null ? defaultValue : n.doubleValue();
    }

    private static BigDecimal toNumber(Object value) throws ConversionException {
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = asString(value, "").trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            throw new ConversionException("The value '" + text + "' is not a valid number.");
        }
    }

    private static BigDecimal toRequiredNumber(Object value) throws ConversionException {
        BigDecimal n = toNumber(value);
        if (n == null) {
            throw new ConversionException("The value '" + value + "' is not a valid number.");
        }
        return n;
    }

    // A copy of a date value, or a date read from the value's text.
    public static ResultValue toDate(Object value, ResultValue defaultValue) throws ConversionException {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof ResultValue) {
            return new ResultValue(((ResultValue) value).getValue());
        }
        if (value instanceof java.sql.Date) {
            return new ResultValue(((java.sql.Date) value).toLocalDate().atStartOfDay());
        }
        if (value instanceof java.util.Date) {
            return new ResultValue(new java.sql.Timestamp(((java.util.Date) value).getTime()).toLocalDateTime());
        }
        return ResultValue.parse(value.toString());
    }

    // A value as the Java value of the JDBC type (scale: the digits of a decimal; format: the pattern a date
    // is read with, empty for any form).
    public Object convert(Object value, int sqlType, int scale, String format) throws ConversionException {
        if (value == null || "".equals(value) && sqlType != java.sql.Types.VARCHAR) {
            return null;
        }
        switch (sqlType) {
            case java.sql.Types.INTEGER: case java.sql.Types.SMALLINT: case java.sql.Types.TINYINT: case java.sql.Types.BIGINT:
                return toRequiredNumber(value).longValueExact();
            case java.sql.Types.DECIMAL: case java.sql.Types.NUMERIC:
                return scale > 0 ? toRequiredNumber(value).setScale(scale, java.math.RoundingMode.HALF_EVEN) : toRequiredNumber(value);
            case java.sql.Types.DOUBLE: case java.sql.Types.FLOAT: case java.sql.Types.REAL:
                return toDouble(value, 0);
            case java.sql.Types.BOOLEAN: case java.sql.Types.BIT:
                return value instanceof Boolean ? value : toInt(value, 0) != 0;
            case java.sql.Types.DATE: case java.sql.Types.TIMESTAMP:
                ResultValue date = StringUtil.isEmpty(format) || !(value instanceof String) ? toDate(value, null)
                        : ResultValue.parseWithFormat((String) value, format);
                return toJdbc(date, sqlType);
            default:
                return asString(value, null);
        }
    }

    // A date as the text SQL literals and the range keywords give.
    public String convert(ResultValue value) {
        return value.format("yyyy-MM-dd HH:mm:ss");
    }

    // A function's result as JDBC hands it out: dates as java.sql dates and timestamps.
    public static Object toJdbc(Object value, int sqlType) {
        if (!(value instanceof ResultValue)) {
            return value;
        }
        ResultValue date = (ResultValue) value;
        return sqlType == java.sql.Types.DATE ? java.sql.Date.valueOf(date.getValue().toLocalDate())
                : java.sql.Timestamp.valueOf(date.getValue());
    }
}
