package CyvaRix;

// The sequence ids of one client connection: a reply's packets follow the sequence id of the packet received.
public class PacketCodec {
    private final String connectionId;
    private final Transport transport;
    private byte sequence = -1;

    public PacketCodec(String connectionId, Transport transport) {
        this.connectionId = connectionId;
        this.transport = transport;
    }

    public synchronized void received(byte sequence) {
        this.sequence = sequence;
    }

    // The sequence id of the next packet sent.
    public synchronized byte next() {
        return ++sequence;
    }

    // Sends one packet with the next sequence id.
    public void send(byte[] payload) {
        byte[] bytes = Packet.frame(next(), payload);
        transport.send(connectionId, bytes, 0, bytes.length);
    }
}
