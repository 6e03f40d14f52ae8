package CyvaRix;

class PacketFlags {
  public int flagsValue = 0;
  public int secondFlag = 0;
  public int thirdFlag = 0;
  public void read(ProtoReader reader) {
      // Each field is optional and read only in the order of tags 2, 128, 129; absent ones stay 0.
      reader.enter (0x30);
      if (reader.hasMore () && reader.peekTag () == 2) {
        flagsValue = reader.readInt ();
      }
      if (reader.hasMore () && reader.peekTag () == 128) {
        secondFlag = reader.readInt ();
      }
      if (reader.hasMore () && reader.peekTag () == 129) {
        thirdFlag = reader.readInt ();
      }
      reader.leave ();
  }
  
}
