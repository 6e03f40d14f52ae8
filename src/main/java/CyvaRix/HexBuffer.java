package CyvaRix;

import java.nio.charset.StandardCharsets;

// Growable text buffer of the RFC client. Bytes are held one char each (ISO-8859-1),
// so binary values survive a round trip through the text.
public class HexBuffer implements ByteSink {
    private final StringBuilder text = new StringBuilder();

    public HexBuffer() {
    }

    public String getText() {
        return text.toString();
    }

    public String getValue() {
        return getText();
    }

    public String asString() {
        return getText();
    }

    public String contents() {
        return getText();
    }

    // The content as text; setHex/decodeHex convert between bytes and their hex form.
    public String getHex() {
        return getText();
    }

    @Override
    public String toString() {
        return getText();
    }

    public int setText(String value) {
        text.setLength(0);
        if (value != null) {
            text.append(value);
        }
        return 0;
    }

    public int setValue(String value) {
        return setText(value);
    }

    public void set(String value) {
        setText(value);
    }

    public void set(byte[] value) {
        setText(value == null ? "" : new String(value, StandardCharsets.ISO_8859_1));
    }

    public void assign(HexBuffer other) {
        setText(other.getText());
    }

    public void setBytes(String value) {
        setText(value);
    }

    public void setBytes(byte[] value, int count) {
        setText(new String(value, 0, count, StandardCharsets.ISO_8859_1));
    }

    public byte[] getBytes() {
        return getText().getBytes(StandardCharsets.ISO_8859_1);
    }

    public void setHex(byte[] value, int count) {
        text.setLength(0);
        for (int i = 0; i < count; i++) {
            text.append(String.format("%02X", value[i] & 0xFF));
        }
    }

    // Replaces hex text by the bytes it spells.
    public void decodeHex() {
        String hex = getText().trim();
        StringBuilder out = new StringBuilder(hex.length() / 2);
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            out.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        setText(out.toString());
    }

    public void clear() {
        text.setLength(0);
    }

    public int length() {
        return text.length();
    }

    public int getLength() {
        return length();
    }

    public char charAt(int index) {
        return text.charAt(index);
    }

    public void append(String value) {
        text.append(value);
    }

    public void append(char value) {
        text.append(value);
    }

    public void append(int value) {
        text.append(value);
    }

    public void append(long value) {
        text.append(value);
    }

    public void appendChar(char value) {
        text.append(value);
    }

    public void appendNumber(int value) {
        text.append(value);
    }

    public void appendByte(int value) {
        text.append((char) (value & 0xFF));
    }

    public void appendBytes(byte[] value) {
        text.append(new String(value, StandardCharsets.ISO_8859_1));
    }

    public void appendRepeated(int count, char value) {
        for (int i = 0; i < count; i++) {
            text.append(value);
        }
    }

    public boolean contains(String value) {
        return text.indexOf(value) >= 0;
    }

    public boolean contentEquals(String value) {
        return getText().equals(value);
    }

    public boolean equalsText(String value) {
        return contentEquals(value);
    }

    public int indexOf(String value) {
        return text.indexOf(value);
    }

    public int indexOf(char value) {
        return text.indexOf(String.valueOf(value));
    }

    public void trim() {
        setText(getText().trim());
    }

    public void trimRight() {
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) <= ' ') {
            end--;
        }
        text.setLength(end);
    }

    public void truncate(int newLength) {
        if (newLength < text.length()) {
            text.setLength(newLength);
        }
    }

    public int intValue() {
        return ConfigBase.parseInt(getText().trim());
    }

    // Members the IDoc classes use.
    public void appendBytes(byte[] value, int count) {
        if (count > 0) {
            text.append(new String(value, 0, count, StandardCharsets.ISO_8859_1));
        }
    }

    public boolean startsWith(String value) {
        return getText().startsWith(value);
    }

    public boolean endsWith(String value) {
        return getText().endsWith(value);
    }

    public boolean equalsIgnoreCase(String value) {
        return getText().equalsIgnoreCase(value);
    }

    public int indexOf(String value, int from) {
        return text.indexOf(value, from);
    }

    // Keeps the characters from begin up to end (exclusive), both cut to the length.
    public void crop(int begin, int end) {
        end = Math.min(end, text.length());
        begin = Math.min(Math.max(begin, 0), end);
        setText(text.substring(begin, end));
    }

    public void removeFirst(int count) {
        text.delete(0, Math.min(count, text.length()));
    }

    public void trimLeft() {
        int start = 0;
        while (start < text.length() && text.charAt(start) <= ' ') {
            start++;
        }
        text.delete(0, start);
    }

    public void replaceAll(String target, String replacement) {
        setText(getText().replace(target, replacement));
    }

    // Members the codecs use: the buffer is their ByteSink.
    @Override
    public void write(byte[] data, int offset, int length) {
        text.append(new String(data, offset, length, StandardCharsets.ISO_8859_1));
    }

    public void setBytes(byte[] value) {
        set(value);
    }

    public String getString() {
        return getText();
    }

    // The first length characters of value.
    public void set(String value, int length) {
        setText(value.substring(0, length));
    }

    public void replace(String target, String replacement) {
        replaceAll(target, replacement);
    }
}
