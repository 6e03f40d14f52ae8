/*
 * Reads one 0x30 element holding a string and, when content remains, a byte string.
 */
package CyvaRix;

class ByteRecord {
  public String text = "";
  public byte[] payload = null;
  public void read(ProtoReader reader) {
      reader.enter (0x30);
      text = reader.readString ();
      if (reader.hasMore ()) {
        payload = reader.readBytes ();
      }
      reader.leave ();
  }
  
}
