package CyvaRix;

import java.nio.charset.Charset;

// A MySQL length-encoded string: its byte count as a length-encoded integer, then the bytes.
public final class LengthEncodedString {
    private LengthEncodedString() {
    }

    public static void write(BinaryWriter writer, String text, Charset charset) {
        byte[] bytes = text.getBytes(charset);
        writer.writeLength(bytes.length);
        writer.writeBytes(bytes);
    }

    public static String read(BinaryReader reader, Charset charset) {
        return new String(reader.readBytes((int) reader.readLength()), charset);
    }
}
