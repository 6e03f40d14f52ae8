package CyvaRix;

class EncodingStream extends EncoderBase implements ByteSink
{
  private int blockSize = 16;
  private BlockEncoder encoder = null;
  private OutputHandler output = null;
  
  public EncodingStream(int blockSize) { this.blockSize = blockSize;
    
    state = 0;
    bitWriter = new BitWriter();
    initialize();
  }
  
  @Override
  public int encode(byte[] data, int pos, int length) throws ServiceException {
    try {
      // States: 0 means first call, 3 means running, 1 means finish requested, and 2 or any other
      // value is a no-op. The return value is always 0.
      switch (state) {
      case 0: 
        state = 3;
        // A zero length uses 4096 as the encoder size.
        encoder = new BlockEncoder(null, blockSize, this, length > 0 ? length : 4096);
        break;
      case 1: 
        if (encoder == null)
          encoder = new BlockEncoder(null, blockSize, this, length);
        encoder.finish();
        state = 2;
        return 0;
      case 3: 
        break;
      default:
        return 0;
      }
      
      if (!isComplete()) {
        int val;
        while ((val = nextValue()) != -1) {
          encoder.writeValue(val);
        }
      }
    } catch (Exception ex) {
      // Any failure, including one from finish, is reported as ServiceException 104.
      throw new ServiceException(104, "Error encoding data.");
    }
    
    return 0;
  }
  
  public void setOutput(OutputHandler output) {
    this.output = output;
  }
  
  @Override
  public void write(byte[] buf, int offset, int len) { if (output != null)
      try {
        output.onRecord(buf, offset, len);
      }
      catch (Exception localException) { throw new RuntimeException(localException); }
    // Counted even when no handler is set, but not when the handler throws.
    bytesWritten += len;
  }
}
