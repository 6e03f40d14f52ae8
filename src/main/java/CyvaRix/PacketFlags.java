package CyvaRix;

class PacketFlags {
  public int flagsValue = 0;
  public int secondFlag = 0;
  public int thirdFlag = 0;
  public void read(ProtoReader reader) {
      reader.startMessage ();
      if (reader.hasField () && reader.getFieldNumber () == 2) {
        flagsValue = reader.readInt ();
      }
      if (reader.hasField () && reader.getFieldNumber () == 128) {
        secondFlag = reader.readInt ();
      }
      if (reader.hasField () && reader.getFieldNumber () == 129) {
        thirdFlag = reader.readInt ();
      }
      reader.endMessage ();
  }
  
}
