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

    // The value matches the pattern, in any case; * in the pattern stands for any text.
    public static boolean matches(String pattern, String value) {
        return value != null && value.toLowerCase().matches(("\\Q" + pattern.toLowerCase() + "\\E").replace("*", "\\E.*\\Q"));
    }

    // The text of a class-path resource (/path from the root).
    public static String readResource(String path, String charset) throws Exception {
        try (java.io.InputStream in = StringUtil.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new java.io.FileNotFoundException("The resource " + path + " was not found.");
            }
            return new String(in.readAllBytes(), charset);
        }
    }

    public static String getOsName() {
        return System.getProperty("os.name", "");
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

    public static boolean toBoolean(String value, boolean defaultValue) {
        if (isEmpty(value)) {
            return defaultValue;
        }
        String v = value.trim().toLowerCase();
        if (v.equals("true") || v.equals("yes") || v.equals("1") || v.equals("on")) {
            return true;
        }
        if (v.equals("false") || v.equals("no") || v.equals("0") || v.equals("off")) {
            return false;
        }
        return defaultValue;
    }

    public static int toInt(String value, int defaultValue) {
        try {
            return isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    // A timeout in seconds from an operation argument (0 when not set); a value that is not a whole number of
    // seconds is an error of the operations named by scope, such as "sapops".
    public static int readTimeout(FunctionArguments args, String name, String scope) throws ConversionException {
        String value = args.getValue(name);
        if (isBlank(value)) {
            return 0;
        }
        int seconds = toInt(value, -1);
        if (seconds < 0) {
            throw new ConversionException(scope, "The value [" + value + "] of [" + name + "] is not a valid timeout in seconds.");
        }
        return seconds;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // Every occurrence of find replaced by the text given (no patterns); null stays null.
    public static String replace(String text, String find, String with) {
        return text == null || isEmpty(find) ? text : text.replace(find, with == null ? "" : with);
    }

    public static int parseInt(String value) {
        return toInt(value, 0);
    }

    public static String booleanToString(boolean value) {
        return value ? "true" : "false";
    }

    public static String intToString(int value) {
        return Integer.toString(value);
    }

    public static String defaultIfEmpty(String value, String defaultValue) {
        return isEmpty(value) ? defaultValue : value;
    }

    public static String stackTrace(Exception e) {
        java.io.StringWriter out = new java.io.StringWriter();
        e.printStackTrace(new java.io.PrintWriter(out));
        return out.toString();
    }

    public static boolean contains(String text, String part, boolean ignoreCase) {
        if (text == null || part == null) {
            return false;
        }
        return ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return text != null && prefix != null && text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static String decode(byte[] data, String charset) {
        return isEmpty(charset) ? Decoder.decode(data) : new String(data, java.nio.charset.Charset.forName(charset));
    }

    public static String decode(byte[] data, int offset, int length, String charset) {
        return decode(java.util.Arrays.copyOfRange(data, offset, offset + length), charset);
    }

    public static byte[] encode(String text, String charset) {
        return isEmpty(charset) ? Decoder.toBytes(text) : text.getBytes(java.nio.charset.Charset.forName(charset));
    }

    public static byte[] getBytes(String text) {
        return Decoder.toBytes(text);
    }

    // The parts between the separator, each as it stands.
    public static String[] split(String text, String separator) {
        return text == null ? new String[0] : text.split(java.util.regex.Pattern.quote(separator), -1);
    }

    // Splits a row by the delimiter; trims the parts when asked, and drops empty ones when asked.
    public static String[] splitDelimited(String text, boolean trim, String delimiter, boolean dropEmpty) {
        java.util.List<String> parts = new java.util.ArrayList<>();
        for (String part : split(text, delimiter)) {
            String p = trim ? part.trim() : part;
            if (!dropEmpty || !p.isEmpty()) {
                parts.add(p);
            }
        }
        return parts.toArray(new String[0]);
    }

    // Sets each Name=value of a connection string into the item; existing values stay unless overwrite.
    public static void loadParameters(String connectionString, RfcIterator params, boolean overwrite) throws ConversionException {
        for (java.util.Map.Entry<String, String> e : PropertiesParser.parse(connectionString).entrySet()) {
            if (overwrite || params.getValue(e.getKey()) == null) {
                params.set(e.getKey(), e.getValue());
            }
        }
    }

    // Copies each attribute of the source item into the target; existing values stay unless overwrite.
    public static void copyItem(RfcIterator source, RfcIterator target, boolean overwrite) throws ConversionException {
        for (String name : source.getNames()) {
            if (overwrite || target.getValue(name) == null) {
                target.set(name, source.getValue(name));
            }
        }
    }

    // Upper case without surrounding blanks, for keys and names compared as SAP does.
    public static String normalize(String value) {
        return value == null ? "" : value.trim().toUpperCase();
    }

    // A name as a column or file name: without surrounding blanks, each blank and each character that a file
    // name or an item attribute name can't hold (/ \ : * ? " < > |) replaced by an underscore.
    public static String normalizeName(String name) {
        return name == null ? null : name.trim().replaceAll("[\\s/\\\\:*?\"<>|]", "_");
    }

    // The name with every character other than a letter, digit or underscore replaced by an underscore.
    public static String toSimpleName(String name) {
        return name == null ? null : name.replaceAll("[^A-Za-z0-9_]", "_");
    }

    // Whether the list holds the value; SAP names, so blanks around them and case don't count.
    public static boolean contains(String[] list, String value, boolean ignoreCase) {
        for (String item : list) {
            if (item != null && (ignoreCase ? item.equalsIgnoreCase(value) : item.equals(value))) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(String[] list, String value) {
        if (list != null && value != null) {
            for (String item : list) {
                if (item != null && item.trim().equalsIgnoreCase(value.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    // A comma-separated list for a message: the items separated by ", ".
    public static String formatList(String list) {
        return list == null ? "" : String.join(", ", splitDelimited(list, true, ",", true));
    }

    // The values sorted by the comparator (a new array).
    public static Object[] sort(Object[] values, java.util.Comparator<Object> comparator) {
        Object[] sorted = values.clone();
        java.util.Arrays.sort(sorted, comparator);
        return sorted;
    }

    // The text with the escapes of JSON strings (quote, backslash, control characters), in quotes when quoted.
    public static String escapeJson(String text, boolean quoted) {
        StringBuilder sb = new StringBuilder(text.length() + 2);
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default: sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return quoted ? '"' + sb.toString() + '"' : sb.toString();
    }

    // The name an object's errors are reported under: its class's simple name.
    public static String nameOf(Object o) {
        return o.getClass().getSimpleName();
    }

    // The name of a conversion level (how much of a query the source does: PushLevel), else the number.
    public static String describeCode(int level) {
        return level >= 0 && level < PushLevel.values().length ? PushLevel.values()[level].name() : Integer.toString(level);
    }

    // Creates the folders a file is to be written in.
    public static void prepareFile(String path) throws java.io.IOException {
        java.nio.file.Path parent = java.nio.file.Paths.get(path).toAbsolutePath().getParent();
        if (parent != null) {
            java.nio.file.Files.createDirectories(parent);
        }
    }

    public static void writeFile(String text, String path, boolean append) throws java.io.IOException {
        java.nio.file.Files.writeString(java.nio.file.Paths.get(path), text, java.nio.charset.StandardCharsets.UTF_8,
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE,
                append ? java.nio.file.StandardOpenOption.APPEND : java.nio.file.StandardOpenOption.TRUNCATE_EXISTING);
    }
}
