package CyvaRix;

// An HTTP/2 frame (RFC 7540 4.1): 24-bit payload length, type, flags, 31-bit stream id, payload.
abstract class Frame {
    private int type;
    private int flags;
    private int streamId;
    private byte[] payload = CryptoConfiguration.emptyBytes;

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public int getLength() {
        return payload.length;
    }

    public byte[] serialize() {
        ByteBuf b = new ByteBuf();
        int len = payload.length;
        b.write(new byte[] {(byte) (len >> 16), (byte) (len >> 8), (byte) len, (byte) type, (byte) flags});
        b.writeInt(streamId & 0x7FFFFFFF);
        b.write(payload);
        return b.toByteArray();
    }

    public void parse(byte[] frame) {
        ByteBuf b = new ByteBuf(frame);
        int len = (b.readByte() & 0xFF) << 16 | (b.readByte() & 0xFF) << 8 | (b.readByte() & 0xFF);
        type = b.readByte() & 0xFF;
        flags = b.readByte() & 0xFF;
        streamId = b.readInt() & 0x7FFFFFFF;
        payload = b.readBytes(len);
    }
}
