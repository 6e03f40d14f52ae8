package CyvaRix;

class ByteRecord {
  public String text = "";
  public byte[] payload = null;
  public void read(ProtoReader reader) {
      reader.startMessage ();
      text = reader.readString ();
      if (reader.hasField ()) {
        payload = reader.readBytes ();
      }
      reader.endMessage ();
  }
  
}
