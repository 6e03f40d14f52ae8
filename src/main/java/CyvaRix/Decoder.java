package CyvaRix;

import java.nio.charset.StandardCharsets;

// Text of the RFC values: UTF-8.
public class Decoder {
    public static String decode(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
