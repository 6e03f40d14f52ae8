package CyvaRix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

// The character set of the server's packets: utf8mb4 (MySQL collation 45).
public final class Charsets {
    public static final Charset DEFAULT = StandardCharsets.UTF_8;
    public static final int DEFAULT_NUMBER = 45;

    private Charsets() {
    }
}
