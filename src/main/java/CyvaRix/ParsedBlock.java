package CyvaRix;

import java.util.Vector;

class ParsedBlock {
  public int version = 3;
  public BlockHeader header = new BlockHeader();
  public byte[] payload = null;
  public BlockTrailer trailer = new BlockTrailer();
  public Vector<BlockEntry> entries = new Vector<BlockEntry> ();

  /**
   * Reads the block: the version, the header inside tag 160, the payload
   * inside tag 161, the trailer and a set of entries.
   *
   * @param reader ProtoReader
   */
  public void read(ProtoReader reader, int blockSize) {
    reader.beginTag(blockSize);
    version = reader.readInt();

    reader.beginTag(160);
    header.read(reader);
    reader.endTag();

    reader.beginTag(161);
    payload = reader.readBytes();
    reader.endTag();

    trailer.read(reader);

    reader.beginSet();

    while(reader.hasNext()) {
      BlockEntry entry = new BlockEntry();
      entry.read(reader);
      entries.add(entry);
    }
    reader.endSet();
    reader.endTag();
  }
}
