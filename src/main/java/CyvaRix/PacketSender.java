package CyvaRix;

// Sends the bytes of whole packets to the client of a connection.
public class PacketSender implements ByteSink {
    private final String connectionId;
    private final Transport transport;
    private final PacketCodec codec;

    public PacketSender(String connectionId, Transport transport, PacketCodec codec) {
        this.connectionId = connectionId;
        this.transport = transport;
        this.codec = codec;
    }

    @Override
    public void write(byte[] data, int offset, int length) {
        transport.send(connectionId, data, offset, length);
    }

    public PacketCodec getCodec() {
        return codec;
    }
}
