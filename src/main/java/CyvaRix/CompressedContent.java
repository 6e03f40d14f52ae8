/*
 * Decodes wrapped content in steps, writing the octets inside it to the sink. Each call returns
 * the offset it got through, so input that is cut off can be decoded again from that point.
 */
package CyvaRix;

class CompressedContent extends BaseCodec {
   ByteSink sink = null;
   int bytesWritten = 0;
   /**
    * -2 means the length header is not read yet, -1 means indefinite length, and any other value
    * is the encoded length.
    */
   private long totalLength = -2L;
   private long consumedLength = 0L;

   public CompressedContent() {
      this.contentType = 4;
   }

   public CompressedContent(ByteSink out) {
      this.contentType = 4;
      this.sink = out;
      this.bytesWritten = 0;
   }

   @Override
   public int decode(byte[] binBuf, int offset) throws ServiceException {
      if (this.complete) {
         return offset;
      } else {
         ProtoReader reader = new ProtoReader(binBuf, offset);
         // The header is read only once, so a later call continues with the content.
         if (this.totalLength == -2L) {
            try {
               reader.peekTag();
               this.totalLength = reader.readLength();
            } catch (Exception e) {
               // The header is incomplete, so no input is consumed and totalLength stays -2 for
               // the next try.
               return offset;
            }
         }

         // A length of -1 marks indefinite-length content ending with an end-of-contents marker.
         if (this.totalLength == -1L) {
            while (!reader.atEndOfContents()) {
               try {
                  offset = reader.getPosition();
                  byte[] data = reader.readOctets();
                  this.bytesWritten += data.length;
                  this.sink.write(data, 0, data.length);
               } catch (Exception e) {
                  // Returns the start of the element that failed, so the next call reads it again.
                  return offset;
               }
            }

            this.complete = true;
            // Adding 2 steps past the two-byte end-of-contents marker.
            return reader.getPosition() + 2;
         } else {
            while (this.consumedLength < this.totalLength) {
               try {
                  offset = reader.getPosition();
                  byte[] data = reader.readOctets();
                  // Counts the encoded bytes of each element, header included, rather than the
                  // data length. For example, a 10-byte chunk with a 2-byte header adds 12 to the
                  // count.
                  this.consumedLength = this.consumedLength + (long) (reader.getPosition() - offset);
                  this.bytesWritten += data.length;
                  this.sink.write(data, 0, data.length);
               } catch (Exception e) {
                  return offset;
               }
            }

            this.complete = true;
            return reader.getPosition();
         }
      }
   }

   @Override
   public void append(java.io.InputStream stream) throws ServiceException {
      throw new ServiceException(702, "CompressedDataContent.append() is not supported.");
   }
}
