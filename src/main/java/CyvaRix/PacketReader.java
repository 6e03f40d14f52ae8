package CyvaRix;

import java.io.ByteArrayOutputStream;

// Frames the bytes read from a client into packets; each packet's sequence id goes to the codec.
public class PacketReader {
    private static final int MAX_BUFFERED = 1 << 25;
    private final PacketCodec codec;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public PacketReader(PacketCodec codec) {
        this.codec = codec;
    }

    public void append(byte[] data, int offset, int length) {
        if (buffer.size() + length > MAX_BUFFERED) {
            throw new UncheckedException("The packet is too large.");
        }
        buffer.write(data, offset, length);
    }

    // The next whole packet, or null until all its bytes are read.
    public Packet nextPacket() {
        byte[] data = buffer.toByteArray();
        Packet packet = Packet.parse(data, 0);
        if (packet == null) {
            return null;
        }
        buffer.reset();
        buffer.write(data, packet.length, data.length - packet.length);
        codec.received(packet.sequence);
        return packet;
    }
}
