package CyvaRix;

// Where encoded bytes go: the codecs' buffers and the remoting server's packet sender.
interface ByteSink {
    void write(byte[] data, int offset, int length);

    default void write(byte[] data) {
        write(data, 0, data.length);
    }

    default void write(byte[] data, int length) {
        write(data, 0, length);
    }

    default void writeBytes(byte[] data) {
        write(data, 0, data.length);
    }
}
