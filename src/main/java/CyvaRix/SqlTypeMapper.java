/*
 * Maps java.sql.Types codes to MySQL column type names and to numeric MySQL type codes, and moves
 * values to and from the binary protocol form. toSqlTypeName and describeType produce names for
 * column definitions. toMysqlTypeCode and mysqlNameToCode produce the numeric codes that
 * writeBinaryValue and readBinaryValue switch on. formatValue and parseDateOr reshape text for
 * date, datetime and boolean codes. Types these methods do not list fall back to text: the name
 * TEXT, or the code 253.
 */
package CyvaRix;

import java.nio.charset.Charset;
import java.sql.Types;
import java.util.Date;

class SqlTypeMapper {
    public static final ResultValue EPOCH = new ResultValue(1970, 1, 1, 0, 0, 0);

    /**
     * Builds a full type name with its size where one applies. Integer, bigint and smallint all
     * map to int. FLOAT maps to double and REAL to float. BINARY and VARBINARY carry the length,
     * and any unlisted type, such as CLOB, becomes TEXT.
     */
    public static String toSqlTypeName(int sqlType, int length, int precision, int scale,
            Boolean longAsText) {
        String typeName = "";
        if (sqlType == Types.VARCHAR) {
            // Boolean.TRUE.equals treats a null flag as false. With the flag TRUE, length 600
            // gives TEXT while length 512 gives varchar(512).
            typeName = Boolean.TRUE.equals(longAsText) && length > 512 ? "TEXT" : String.format("varchar(%d)", new Object[] { length });
        } else if (sqlType == Types.DOUBLE) {
            typeName = "double";
        } else if (sqlType == Types.DECIMAL || sqlType == Types.NUMERIC) {
            typeName = Messages.format("decimal({0},{1})", new Object[] { precision, scale });
        } else if (sqlType != Types.INTEGER && sqlType != Types.BIGINT && sqlType != Types.SMALLINT) {
            if (sqlType == Types.DATE) {
                typeName = "date";
            } else if (sqlType == Types.TIMESTAMP) {
                typeName = "datetime";
            } else if (sqlType == Types.BOOLEAN || sqlType == Types.TINYINT) {
                typeName = "tinyint";
            } else if (sqlType == Types.TIME) {
                typeName = "time";
            } else if (sqlType == Types.FLOAT || sqlType == Types.REAL) {
                typeName = sqlType == Types.FLOAT ? "double" : "float";
            } else if (sqlType == Types.BINARY) typeName = "binary(" + length + ")";
            else if (sqlType != Types.VARBINARY && sqlType != Types.LONGVARBINARY) typeName = "TEXT"; else typeName = "varbinary(" + length + ")";
        } else typeName = "int";
        return typeName;
    }

    /**
     * Returns a bare type name and writes a default precision into slot 0 and a scale into slot 1
     * of the caller's array, with -1 meaning none. The listed types need an array of at least two
     * elements. BINARY, VARBINARY, LONGVARBINARY and unlisted types leave the array untouched, so
     * whatever the caller put there remains.
     */
    public static String describeType(int sqlType, int[] precisionAndScale) {
        String typeName = "";
        if (sqlType == Types.VARCHAR) {
            typeName = "varchar";
            precisionAndScale[0] = -1;
            precisionAndScale[1] = -1;
        } else if (sqlType == Types.DOUBLE) {
            typeName = "double";
            precisionAndScale[0] = 10;
            precisionAndScale[1] = 5;
        } else if (sqlType == Types.DECIMAL) {
            typeName = "decimal";
            precisionAndScale[0] = 10;
            precisionAndScale[1] = 5;
        } else if (sqlType == Types.INTEGER) {
            typeName = "int";
            precisionAndScale[0] = 10;
            precisionAndScale[1] = 0;
        } else if (sqlType == Types.SMALLINT) {
            typeName = "smallint";
            precisionAndScale[0] = 5;
            precisionAndScale[1] = 0;
        } else if (sqlType == Types.BIGINT) {
            typeName = "bigint";
            precisionAndScale[0] = 19;
            precisionAndScale[1] = 0;
        } else if (sqlType == Types.TINYINT) {
            typeName = "tinyint";
            precisionAndScale[0] = 3;
            precisionAndScale[1] = 0;
        } else if (sqlType == Types.DATE) {
            typeName = "date";
            precisionAndScale[0] = -1;
            precisionAndScale[1] = -1;
        } else if (sqlType == Types.TIMESTAMP) {
            typeName = "datetime";
            precisionAndScale[0] = -1;
            precisionAndScale[1] = -1;
        } else if (sqlType == Types.TIME) {
            typeName = "time";
            precisionAndScale[0] = -1;
            precisionAndScale[1] = -1;
        } else if (sqlType == Types.BOOLEAN) {
            typeName = "TINYINT";
            precisionAndScale[0] = 1;
            precisionAndScale[1] = -1;
        } else if (sqlType == Types.BINARY) typeName = "binary"; else if (sqlType != Types.VARBINARY && sqlType != Types.LONGVARBINARY) typeName = "TEXT"; else typeName =
                "varbinary";
        return typeName;
    }

    /**
     * BINARY, VARBINARY and BLOB share code 252, and DECIMAL gets 0. VARCHAR, JAVA_OBJECT, the
     * value 66647 and every unlisted type, including LONGVARBINARY and NUMERIC, get 253. The
     * explicit 253 cases therefore match the default.
     */
    public static int toMysqlTypeCode(int sqlType) {
        int code;
        switch(sqlType) {
        case Types.TINYINT:
        case Types.BOOLEAN: code = 1; break;
        case Types.BIGINT: code = 8; break;
        case Types.BINARY: code = 252; break;
        case Types.VARBINARY: code = 252; break;
        case Types.BLOB: code = 252; break;
        case Types.DECIMAL: code = 0; break;
        case Types.INTEGER: code = 3; break;
        case Types.SMALLINT: code = 2; break;
        case Types.FLOAT: code = 4; break;
        case Types.DOUBLE: code = 5; break;
        case Types.VARCHAR: code = 253; break;
        case Types.DATE: code = 10; break;
        case Types.TIME: code = 11; break;
        case Types.TIMESTAMP: code = 7; break;
        case Types.JAVA_OBJECT: code = 253; break;
        case 66647: code = 253; break;
        default: code = 253;
        }
        return code;
    }

    /**
     * Compares the upper-cased name after removing a leading SYSTEM. prefix, so "System.Int32" and
     * "int" both give 3. DATETIME gives 12 while TIMESTAMP gives 7, any unknown name gives 253,
     * and a null name throws NullPointerException.
     */
    public static int mysqlNameToCode(String typeName) {
        String name = typeName.toUpperCase();
        if (name.startsWith("SYSTEM.")) name = name.substring("SYSTEM.".length());
        if (name.equals("STRING")) return 253;
        else if (name.equals("DOUBLE")) return 5;
        else if (name.equals("INT") || name.equals("INT32") || name.equals("INTEGER")) return 3;
        else if (name.equals("LONG")) return 8;
        else if (name.equals("DATE")) return 10;
        else if (name.equals("DATETIME")) return 12;
        else if (name.equals("TIMESTAMP")) return 7;
        else if (name.equals("BOOLEAN") || name.equals("BIT")) return 1;
        else if (name.equals("FLOAT")) return 4;
        else if (name.equals("SHORT") || name.equals("INT16")) return 2;
        else if (name.equals("TIME")) return 11;
        else if (name.equals("DECIMAL")) return 0; else return 253;
    }

    /**
     * Writes the parameter at the given index in the binary form chosen by the code. A null value
     * returns at once, so nothing at all is written for it.
     */
    public static void writeBinaryValue(int mysqlType, BinaryWriter writer, Charset charset, int index,
            ParameterValues values) throws Exception {
        Object value = values.getValue(index);
        if (value == null) return;
        ResultValue dateTime = null;
        switch(mysqlType) {
        // Code 0 takes its text from values.getText(-1, index) rather than from the object, and
        // writes it as a length-encoded string.
        case 0:
            String text = values.getText(-1, index);
            LengthEncodedString.write(writer, text, charset);
            break;
        case 1:
            // A Boolean becomes one byte, 1 or 0. Any other value is cast to Number, so a String
            // here throws ClassCastException, as it does in the numeric cases below.
            if (value instanceof Boolean) if (((Boolean) value).booleanValue()) writer.writeByte(1);
            else writer.writeByte(0); else writer.writeByte(((Number)value).intValue());
            break;
        case 2:
            writer.writeShort(((Number)value).intValue());
            break;
        case 3:
            writer.writeInt(((Number)value).intValue());
            break;
        case 4:
            writer.writeFloat(((Number)value).floatValue());
            break;
        case 5:
            writer.writeDouble(((Number)value).doubleValue());
            break;
        // Code 6 writes nothing for a non-null value.
        case 6:
            break;
        case 7:
        case 10:
        case 11:
        case 12:
            // The value may be a ResultValue, a java.util.Date including its java.sql subclasses,
            // or anything whose String.valueOf text ResultValue.parse accepts.
            if (value instanceof ResultValue) dateTime = (ResultValue)value;
            else if (value instanceof Date) dateTime = new ResultValue((Date)value);
            else dateTime = ResultValue.parse(String.valueOf(value));
            // each temporal value is preceded by its length in bytes
            if (mysqlType == 10) {
                // Date code 10 uses 4 bytes: 2 for the year and 1 each for month and day.
                writer.writeByte(4);
                writer.writeShort(dateTime.getYear());
                writer.writeByte(dateTime.getMonth());
                writer.writeByte(dateTime.getDay());
            } else if (mysqlType == 11) {
                // Time code 11 uses 12 bytes: 5 zero bytes, then the hour, minute and second, then
                // a 4-byte fraction.
                writer.writeByte(12);
                writer.writeBytes(new byte[5]);
                writer.writeByte(dateTime.getHour());
                writer.writeByte(dateTime.getMinute());
                writer.writeByte(dateTime.getSecond());
                writer.writeInt(dateTime.getFraction());
            } else {
                // Codes 7 and 12 use 11 bytes: 4 for the date, 3 for the time and 4 for the
                // fraction, so each value takes 12 bytes with its length byte.
                writer.writeByte(11);
                writer.writeShort(dateTime.getYear());
                writer.writeByte(dateTime.getMonth());
                writer.writeByte(dateTime.getDay());
                writer.writeByte(dateTime.getHour());
                writer.writeByte(dateTime.getMinute());
                writer.writeByte(dateTime.getSecond());
                writer.writeInt(dateTime.getFraction());
            }
            break;
        case 8:
            writer.writeLong(((Number)value).longValue());
            break;
        // These codes send the String.valueOf text, so a Boolean true goes out as the four
        // characters true.
        case 15:
        case 253:
        case 254:
            LengthEncodedString.write(writer, String.valueOf(value), charset);
            break;
        // Any other code throws DriverException. This includes 9 and 13, which readBinaryValue
        // does accept.
        default:
            throw new DriverException("MySql data type " + mysqlType + " is not supported in binary protocol.");
        }
    }

    /**
     * Reads one value of the given code and returns it boxed, as a java.sql date or time type, or
     * as a string. A DriverException passes through unchanged. Any other failure, such as a month
     * byte of 0 that LocalDate.of rejects, is wrapped in a DriverException that names the type.
     */
    public static Object readBinaryValue(int mysqlType, BinaryReader reader, Charset charset) {
        try {
            switch(mysqlType) {
            case 1:
                return reader.readByte();
            case 2:
            // Codes 2 and 13 are both read with readShort. Codes 3 and 9 are both read with
            // readInt.
            case 13:
                return reader.readShort();
            case 3:
            case 9:
                return reader.readInt();
            case 4:
                // Float and double are built from 4 and 8 raw bytes by BinaryReader helpers.
                return BinaryReader.toFloat(reader.readBytes(4));
            case 5:
                return BinaryReader.toDouble(reader.readBytes(8));
            case 6:
                // Code 6 consumes no bytes and yields null.
                return null;
            case 7:
            case 10:
            case 12:
                // length byte (0, 4, 7 or 11), then the date, the time and the fraction as far as it goes
                int length = reader.readByte();
                // The defaults are year 0, month 1, day 1 and midnight, so a length of 0 still
                // builds a valid value. A length of 4 gives midnight of the encoded date.
                int[] parts = new int[] { 0, 1, 1, 0, 0, 0 };
                if (length >= 4) {
                    parts[0] = reader.readShort();
                    parts[1] = reader.readByte();
                    parts[2] = reader.readByte();
                }
                if (length >= 7) {
                    parts[3] = reader.readByte();
                    parts[4] = reader.readByte();
                    parts[5] = reader.readByte();
                }
                if (length >= 11) {
                    // The fraction is read to keep the reader in step but is then dropped, so
                    // results carry whole seconds only.
                    reader.readInt();
                }
                // as the JDBC values the driver binds
                return mysqlType == 10 ? java.sql.Date.valueOf(java.time.LocalDate.of(parts[0], parts[1], parts[2]))
                        : java.sql.Timestamp.valueOf(java.time.LocalDateTime.of(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5]));
            case 8:
                return reader.readLong();
            case 11:
                // length byte (0, 8 or 12), sign, days, then the time and the fraction
                int timeLength = reader.readByte();
                // Hour, minute and second default to 0. The 5 sign and day bytes are read past and
                // not used. An hour byte above 23 makes LocalTime.of fail, which the catch below
                // wraps.
                int[] time = new int[3];
                if (timeLength >= 8) {
                    reader.readBytes(5);
                    time[0] = reader.readByte();
                    time[1] = reader.readByte();
                    time[2] = reader.readByte();
                }
                if (timeLength >= 12) {
                    reader.readInt();
                }
                return java.sql.Time.valueOf(java.time.LocalTime.of(time[0], time[1], time[2]));
            // All of these codes, 0 and 16 included, are read as length-encoded strings in the
            // given charset.
            case 0:
            case 16:
            case 246:
            case 247:
            case 248:
            case 249:
            case 250:
            case 251:
            case 252:
            case 253:
            case 254:
            case 15:
                return LengthEncodedString.read(reader, charset);
            default:
                throw new DriverException("MySql data type " + mysqlType + " is not supported in binary protocol.");
            }
        } catch (DriverException e) {
            // Rethrown as it is, so the unsupported-type message is not wrapped a second time by
            // the general catch.
            throw e;
        } catch (Exception e) {
            throw new DriverException("The parameter of type " + mysqlType + " can't be read: " + StringUtil.describeError(e));
        }
    }

    /**
     * Returns null for null text. Empty text also gives null, except for codes 15, 253 and 254,
     * which keep the empty string.
     */
    public static String formatValue(int mysqlType, String text) throws ConversionException {
        String result = null;
        if (text == null) return null; else if (text.length() <= 0 && mysqlType != 254 && mysqlType != 253 && mysqlType != 15) return null;
        switch (mysqlType) {
        // a text that is no date stays as it is
        case 10: result = parseDateOr(text, null, null) == null ? text : parseDateOr(text, null, null).toDateString(); break;
        // Codes 7 and 12 follow the same rule as code 10 but produce a date-and-time string.
        case 7:
        case 12: result = parseDateOr(text, null, null) == null ? text : parseDateOr(text, null, null).toDateTimeString(); break;
        // Code 1 turns true or false, in any case, into 1 or 0, and leaves other text such as 5
        // unchanged.
        case 1: if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) result = text
                .equalsIgnoreCase("true") ? "1" : "0"; else result = text; break;
        // Code 16 is stricter: only true or 1 gives 1, and every other text, including 2 or yes,
        // gives 0.
        case 16: result = text.equalsIgnoreCase("true") || text.equalsIgnoreCase("1") ? "1" : "0"; break;
        default: result = text;
        }
        return result;
    }

    /**
     * Uses the given format when it is non-null and non-empty, and ResultValue.parse otherwise.
     * Every exception is caught and turned into the fallback, which formatValue passes as null.
     */
    public static ResultValue parseDateOr(String text, String format, ResultValue fallback) {
        try {
            return format != null && format.length() > 0 ? ResultValue.parseWithFormat(text, format) : ResultValue.parse(text);
        } catch (Exception e) {
            return fallback;
        }
    }
}
