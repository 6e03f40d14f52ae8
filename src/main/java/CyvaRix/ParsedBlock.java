package CyvaRix;

import java.util.Vector;

class ParsedBlock {
  public int version = 3;
  public Asn1Part header = new Asn1Part();
  public byte[] payload = null;
  public Asn1Part trailer = new Asn1Part();
  public Vector<Asn1Part> entries = new Vector<Asn1Part> ();

  /**
   * Reads the block: the version, the header inside tag 160, the payload
   * inside tag 161, the trailer and a set of entries.
   *
   * @param reader ProtoReader
   */
  public void read(ProtoReader reader, int tag) {
    // Each enter is paired with a leave; the final two close the set and then the outer tag given
    // by the caller.
    reader.enter(tag);
    version = reader.readInt();

    reader.enter(160);
    header.read(reader);
    reader.leave();

    reader.enter(161);
    payload = reader.readBytes();
    reader.leave();

    trailer.read(reader);

    reader.enter(0x31);

    // Entries are appended and the list is never cleared, so reading twice accumulates entries.
    while(reader.hasMore()) {
      Asn1Part entry = new Asn1Part();
      entry.read(reader);
      entries.add(entry);
    }
    reader.leave();
    reader.leave();
  }
}
