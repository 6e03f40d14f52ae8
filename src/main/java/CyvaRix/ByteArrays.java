package CyvaRix;

import java.util.Arrays;

// A growable byte array, and the byte array helpers of the codecs and parsers.
class ByteArrays {
    private byte[] data;
    private int size;

    public ByteArrays() {
        this(256);
    }

    public ByteArrays(int capacity) {
        data = new byte[Math.max(capacity, 16)];
    }

    private void ensure(int extra) {
        if (size + extra > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, size + extra));
        }
    }

    public void add(byte b) {
        ensure(1);
        data[size++] = b;
    }

    public void add(byte[] src) {
        addRange(src, 0, src.length);
    }

    public void addRange(byte[] src, int offset, int length) {
        if (length <= 0) {
            return;
        }
        ensure(length);
        System.arraycopy(src, offset, data, size, length);
        size += length;
    }

    public void append(byte[] src, int offset, int length) {
        addRange(src, offset, length);
    }

    public int size() {
        return size;
    }

    public byte byteAt(int index) {
        return data[index];
    }

    // The bytes from index to the end.
    public byte[] bytesFrom(int index) {
        return Arrays.copyOfRange(data, index, size);
    }

    // The internal buffer; its first size() bytes are the content.
    public byte[] getBytes() {
        return data;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, size);
    }

    public byte[] toArray() {
        return toByteArray();
    }

    public void clear() {
        size = 0;
    }

    public void reset() {
        size = 0;
    }

    // First index of pattern in buf[from..to), -1 when absent.
    public static int indexOf(byte[] buf, byte[] pattern, int from, int to) {
        for (int i = Math.max(from, 0); i + pattern.length <= to; i++) {
            int k = 0;
            while (k < pattern.length && buf[i + k] == pattern[k]) {
                k++;
            }
            if (k == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    // The first count bytes of b[0..len).
    public static byte[] copy(byte[] b, int len, int count) {
        return Arrays.copyOf(b, Math.min(len, count));
    }

    public static boolean endsWith(byte[] b, byte[] suffix) {
        return b.length >= suffix.length
                && Arrays.equals(b, b.length - suffix.length, b.length, suffix, 0, suffix.length);
    }
}
