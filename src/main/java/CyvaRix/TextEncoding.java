package CyvaRix;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class TextEncoding {
    // The bytes of Base64 text, or none when the text is not Base64.
    public static byte[] decodeBytes(String text) {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    public static String bytesToString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
