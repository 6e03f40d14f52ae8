// Stand-in SAP system (not SAP code): the RFC type codes, numbered as SAP's RFC SDK and JCo number them,
// and the conversion of values to SAP's internal text form (dates yyyyMMdd, times HHmmss, RAW as hex).
package standin.sap;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class RfcType {
    public static final int CHAR = 0, DATE = 1, BCD = 2, TIME = 3, BYTE = 4, NUM = 6, FLOAT = 7, INT = 8,
            INT2 = 9, INT1 = 10, STRUCTURE = 17, DECF16 = 23, DECF34 = 24, STRING = 29, XSTRING = 30,
            INT8 = 40, TABLE = 99;

    private RfcType() {
    }

    // ABAP type letter (EXID) as the interface look-ups report it.
    public static char exid(int type) {
        return switch (type) {
            case DATE -> 'D';
            case BCD -> 'P';
            case TIME -> 'T';
            case BYTE -> 'X';
            case NUM -> 'N';
            case FLOAT -> 'F';
            case INT -> 'I';
            case INT2 -> 's';
            case INT1 -> 'b';
            case STRUCTURE -> 'u';
            case TABLE -> 'h';
            case DECF16 -> 'a';
            case DECF34 -> 'e';
            case STRING -> 'g';
            case XSTRING -> 'y';
            case INT8 -> '8';
            default -> 'C';
        };
    }

    public static boolean isCharLike(int type) {
        return type == CHAR || type == NUM || type == DATE || type == TIME;
    }

    // Bytes the field takes with bpc bytes per character (1 = non-Unicode, 2 = UTF-16, 4 = UCS-4).
    public static int byteLength(int type, int length, int bpc) {
        return switch (type) {
            case CHAR, NUM -> length * bpc;
            case DATE -> 8 * bpc;
            case TIME -> 6 * bpc;
            case BCD -> length / 2 + 1;
            case BYTE -> length;
            case INT -> 4;
            case INT2 -> 2;
            case INT1 -> 1;
            case FLOAT, INT8, DECF16, STRING, XSTRING -> 8;
            case DECF34 -> 16;
            default -> throw new IllegalArgumentException("No length for RFC type " + type);
        };
    }

    public static int alignment(int type, int bpc) {
        return switch (type) {
            case CHAR, NUM, DATE, TIME -> bpc;
            case INT -> 4;
            case INT2 -> 2;
            case FLOAT, INT8, DECF16, STRING, XSTRING -> 8;
            case DECF34 -> 16;
            default -> 1;
        };
    }

    // Converts a value given in internal or external form to SAP's internal text form.
    public static String normalize(int type, int length, int decimals, String value) {
        String v = value == null ? "" : value;
        switch (type) {
            case CHAR: {
                v = rtrim(v);
                return length > 0 && v.length() > length ? v.substring(0, length) : v;
            }
            case STRING:
                return v;
            case NUM: {
                v = v.trim();
                if (!v.chars().allMatch(Character::isDigit)) {
                    throw bad(v, "NUMC");
                }
                if (v.length() > length) {
                    return v.substring(v.length() - length);
                }
                return "0".repeat(length - v.length()) + v;
            }
            case DATE:
                return digits(v.trim().replace("-", ""), 8, "date");
            case TIME:
                return digits(v.trim().replace(":", ""), 6, "time");
            case BCD:
                return decimal(v).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
            case DECF16:
            case DECF34:
                return decimal(v).toPlainString();
            case FLOAT:
                try {
                    return Double.toString(v.isBlank() ? 0.0 : Double.parseDouble(v.trim()));
                } catch (NumberFormatException e) {
                    throw bad(v, "FLOAT");
                }
            case INT:
            case INT1:
            case INT2:
            case INT8: {
                long n;
                try {
                    n = decimal(v).setScale(0, RoundingMode.HALF_UP).longValueExact();
                } catch (ArithmeticException e) {
                    throw bad(v, "integer");
                }
                long min = type == INT1 ? 0 : type == INT2 ? Short.MIN_VALUE : type == INT ? Integer.MIN_VALUE : Long.MIN_VALUE;
                long max = type == INT1 ? 255 : type == INT2 ? Short.MAX_VALUE : type == INT ? Integer.MAX_VALUE : Long.MAX_VALUE;
                if (n < min || n > max) {
                    throw new IllegalArgumentException("Value " + n + " is out of range for RFC type " + type);
                }
                return Long.toString(n);
            }
            case BYTE:
            case XSTRING: {
                v = v.replaceAll("\\s", "").toUpperCase();
                if (v.length() % 2 != 0 || !v.chars().allMatch(c -> Character.digit(c, 16) >= 0)) {
                    throw bad(v, "hexadecimal");
                }
                if (type == BYTE && length > 0) {
                    v = v.length() > 2 * length ? v.substring(0, 2 * length) : v + "00".repeat(length - v.length() / 2);
                }
                return v;
            }
            default:
                throw new IllegalArgumentException("RFC type " + type + " has no single value");
        }
    }

    // Internal form -> the form JCo's getString and SOAP-RFC show (dates yyyy-MM-dd, times HH:mm:ss).
    public static String external(int type, String internal) {
        if (type == DATE && internal.length() == 8) {
            return internal.substring(0, 4) + "-" + internal.substring(4, 6) + "-" + internal.substring(6);
        }
        if (type == TIME && internal.length() == 6) {
            return internal.substring(0, 2) + ":" + internal.substring(2, 4) + ":" + internal.substring(4);
        }
        return internal;
    }

    public static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder(bytes.length * 2);
        for (byte x : bytes) {
            b.append(Character.toUpperCase(Character.forDigit((x >> 4) & 15, 16)));
            b.append(Character.toUpperCase(Character.forDigit(x & 15, 16)));
        }
        return b.toString();
    }

    public static byte[] bytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    // A big-endian unsigned number as hex of the given byte width (the RAW fields of X030L / X031L).
    public static String hexNumber(long value, int width) {
        byte[] b = new byte[width];
        for (int i = width - 1; i >= 0; i--, value >>= 8) {
            b[i] = (byte) value;
        }
        return hex(b);
    }

    private static BigDecimal decimal(String v) {
        try {
            return v.isBlank() ? BigDecimal.ZERO : new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            throw bad(v, "number");
        }
    }

    private static String digits(String v, int width, String what) {
        if (v.isEmpty()) {
            return "0".repeat(width);
        }
        if (v.length() != width || !v.chars().allMatch(Character::isDigit)) {
            throw bad(v, what);
        }
        return v;
    }

    private static String rtrim(String v) {
        int end = v.length();
        while (end > 0 && v.charAt(end - 1) == ' ') {
            end--;
        }
        return v.substring(0, end);
    }

    private static IllegalArgumentException bad(String v, String what) {
        return new IllegalArgumentException("Value '" + v + "' is not a valid " + what + " value");
    }
}
