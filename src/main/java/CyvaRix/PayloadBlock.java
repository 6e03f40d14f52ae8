/*
 * Tag-length-value record: the reading constructor takes an int tag, an int length and that many
 * bytes, and toBytes writes the same layout back.
 */
package CyvaRix;

class PayloadBlock {
    public int tag = 0;
    public byte[] data = PlatformConstants.EMPTY_BYTES;

    PayloadBlock(ByteReader buffer)
    {
        tag = buffer.readInt();
        int length = buffer.readInt();
        data = buffer.readBytes(length);
    }
    public PayloadBlock() { tag = 0; }
    public PayloadBlock(int tag, byte[] data) {
        this.tag = tag; this.data = data;
    }
    public byte[] toBytes() {
        ByteWriter writer = new ByteWriter();
        writer.writeInt(tag);
        // A null data array is written as length 0 with no bytes after it.
        int len = data == null ? 0 : data.length;
        writer.writeInt(len);
        if( len > 0 ) writer.writeBytes(data);
        return writer.toByteArray();
    }
}
