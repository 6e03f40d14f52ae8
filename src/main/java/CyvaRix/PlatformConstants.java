package CyvaRix;

import java.io.File;

/** Shared byte, character and platform constants. */

public class PlatformConstants {

    /** Shared zero-length byte array. */
    public static final byte[] EMPTY_BYTES = new byte[0];

    /** Shared zero-length character array. */
    public static final char[] EMPTY_CHARS = new char[0];

    /** Carriage-return byte. */
    public static final byte[] CR = {'\r'};

    /** Line-feed byte. */
    public static final byte[] LF = {'\n'};

    /** Space byte. */
    public static final byte[] SPACE = {' '};

    /** Tab byte. */
    public static final byte[] TAB = {'\t'};

    /** Carriage return and line feed byte pair. */
    public static final byte[] CRLF = {'\r', '\n'};

    /** Two CRLF byte pairs. */
    public static final byte[] DOUBLE_CRLF = {'\r', '\n', '\r', '\n'};

    /** Platform file separator. */
    public static final String FILE_SEPARATOR = File.separator;

    /** Platform line separator. */
    public static final String LINE_SEPARATOR = lineSeparator();

    /** Bytes of the resolved platform line separator. */
    public static final byte[] LINE_SEPARATOR_BYTES = Strings.toBytes(LINE_SEPARATOR);

    /** Resolved Java version tag. */
    public static final String JAVA_VERSION_TAG = javaVersionTag();

    /** Resolves the platform line separator, with a carriage return and line feed fallback. */
    public static String lineSeparator() {
        // The CRLF fallback applies only when the property is unset.
        return System.getProperty("line.separator", "\r\n");
    }

    /** Builds the JDK tag from the part of the Java version after the first dot. */
    public static String javaVersionTag() {
        String verStr = System.getProperty("java.version", "1.1");
        // Keeps what follows the first dot, so "1.8.0_292" gives "JDK8.0_292", "17.0.1" gives
        // "JDK0.1" and the default "1.1" gives "JDK1". With no dot, indexOf gives -1 and the whole
        // string is kept: "21" gives "JDK21".
        return "JDK" + verStr.substring(verStr.indexOf(".") + 1);
    }
}
