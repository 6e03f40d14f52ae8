package CyvaRix;

import java.io.InputStream;

// An input stream over bytes appended while it is read; read returns -1 when nothing is queued.
class ByteQueueStream extends InputStream {
    private final ByteArrays queue = new ByteArrays();
    private int pos;

    public void append(byte[] data) {
        append(data, 0, data.length);
    }

    // Appends data[from..to).
    public void append(byte[] data, int from, int to) {
        queue.addRange(data, from, to - from);
    }

    // Drops the bytes already read.
    public void compact() {
        byte[] rest = queue.bytesFrom(pos);
        queue.clear();
        queue.addRange(rest, 0, rest.length);
        pos = 0;
    }

    @Override
    public int available() {
        return queue.size() - pos;
    }

    @Override
    public int read() {
        return pos < queue.size() ? queue.byteAt(pos++) & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        int n = Math.min(len, available());
        if (n <= 0) {
            return len == 0 ? 0 : -1;
        }
        System.arraycopy(queue.getBytes(), pos, b, off, n);
        pos += n;
        return n;
    }
}
