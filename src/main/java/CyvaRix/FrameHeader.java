package CyvaRix;

import java.io.IOException;

public class FrameHeader
{
  private int                       length   =0;     //length should be a 24-bit unsigned integer. Since java does not have unsigned type you have to use a bigger one then cut it when you do serialization,
  private byte                      type     =0x00;

  public byte getType()
  {
    return type;
  }

  public FrameHeader()
  {
  }

  /**
   * Reads a 24-bit length, then a one-byte type; the return value is always 0.
   */
  public int read(DataReader d) throws IOException
  {
   length=d.readInt24();
   type=(byte)d.readByte();

   return 0;
  }
}
