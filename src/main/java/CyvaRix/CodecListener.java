package CyvaRix;

// Events of StreamCodec: each compressed or decompressed piece, and status.
interface CodecListener {
    void onEncoded(byte[] data);

    void onDecoded(byte[] data);

    void onStatus(int code, String text);
}
