/*
 * Compresses data through one DeflaterStream kept for the codec's life, and each call returns the
 * bytes produced since the last call. Static helpers strip or add a trailing SYNC_FLUSH_MARKER.
 */
package CyvaRix;

class ZlibCodec {
  private static final byte[] SYNC_FLUSH_MARKER = new byte[] {
    (byte)0x00, (byte)0x00, (byte)0xFF, (byte)0xFF
  };

  private ByteArrayOutput deflateBuffer = null;
  private DeflaterStream deflater = null;

  public ZlibCodec() {
    deflateBuffer = new ByteArrayOutput();
    deflater = new DeflaterStream(deflateBuffer);
  }

  public byte[] compress(byte[] sourceBytes, int offset, int length, boolean finish) {
    try {
      deflater.write(sourceBytes, offset, length);

      // finish closes the deflater and ends the stream; otherwise a flush pushes pending output so
      // takeBytes can return it.
      if (finish) 
        deflater.close();
      else 
        deflater.flush();    

      return deflateBuffer.takeBytes();
    }
    catch (Exception ex) {
      // Any failure becomes a ServiceException with code 0 and the cause's message; the cause
      // itself is not attached.
      throw new ServiceException(0, "Failed to compress the data: " + ServiceException.messageOf(ex));
    }
  }

  public static byte[] stripSyncMarker(byte[] compressedBytes) {
    if (compressedBytes == null || compressedBytes.length == 0)
      return compressedBytes;

    byte[] result;
    // With the marker, the last four bytes are cut, and without it one zero byte is appended.
    // Example: 10 bytes ending in the marker give 6, and 10 other bytes give 11.
    if (ByteArrays.endsWith(compressedBytes, SYNC_FLUSH_MARKER)) {
      result = Strings.copyRange(compressedBytes, 0, compressedBytes.length-4);
    }
    else {
      result = new byte[compressedBytes.length+1];
      System.arraycopy(compressedBytes, 0, result, 0, compressedBytes.length);
      result[compressedBytes.length] = 0x00;
    }

    return result;
  }

  public static byte[] appendSyncMarker(byte[] compressedBytes) {
    if (compressedBytes == null)
      return compressedBytes;

    // Input already ending in the marker is returned unchanged, so repeated calls add it once; an
    // empty array gets just the marker.
    if (ByteArrays.endsWith(compressedBytes, SYNC_FLUSH_MARKER))
      return compressedBytes;

    byte[] result = new byte[compressedBytes.length + 4];
    System.arraycopy(compressedBytes, 0, result, 0, compressedBytes.length);
    System.arraycopy(SYNC_FLUSH_MARKER, 0, result, compressedBytes.length, 4);
    return result;
  }

}
