package CyvaRix;

/**
 * Reads an Asn1Part and keeps the exact bytes it consumed in data; capture starts before the read
 * and is fetched before it ends.
 */
class SerializedPacket {
    public Asn1Part part = new Asn1Part();
    public byte[] data = CryptoConfiguration.emptyBytes;

    public void read(ProtoReader reader) { 
        reader.beginCapture();
        part.read(reader);
        data = reader.getCaptured();
        reader.endCapture();
    }
}
