package CyvaRix;

import java.math.BigDecimal;

// String and number helpers shared by the driver's classes.
public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    // A flag field such as OPTIONAL = 'X'.
    public static boolean matchesFlag(String value, String flag) {
        return value != null && value.equalsIgnoreCase(flag);
    }

    public static String describeError(Exception e) {
        String message = e.getMessage();
        return isEmpty(message) ? e.getClass().getSimpleName() : message;
    }

    public static String getErrorMessage(Exception e) {
        return describeError(e);
    }

    public static String formatDecimal(BigDecimal value) {
        return value == null ? "" : value.toPlainString();
    }

    // The row width in the name of a stream callback function, Z_CDATA_STREAM_READ_C<width>.
    public static String formatWidth(int width) {
        return Integer.toString(width);
    }

    public static BigDecimal parseDecimal(String text, BigDecimal defaultValue) throws ConversionException {
        if (isEmpty(text) || text.trim().length() == 0) {
            return defaultValue;
        }
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw new ConversionException("Invalid decimal value: [" + text + "]", e);
        }
    }

    public static long parseLong(String text, long defaultValue) throws ConversionException {
        if (isEmpty(text) || text.trim().length() == 0) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw new ConversionException("Invalid integer value: [" + text + "]", e);
        }
    }

    public static long parseHex(String text) {
        return Long.parseLong(text.trim(), 16);
    }

    public static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // Waits on the lock, which callers notify, at most the given milliseconds.
    public static void waitOn(Object lock, int millis, boolean guiAvailable) throws ConversionException {
        synchronized (lock) {
            try {
                lock.wait(Math.max(1, millis));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new ConversionException("The wait was interrupted.", e);
            }
        }
    }
}
