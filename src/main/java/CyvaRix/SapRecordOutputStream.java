/*
 * An OutputStream that passes written bytes to an EncodingWriter over a FlushingOutput. It
 * registers itself as the output of an EncodingStream built with the record length, and onRecord
 * hands each record to the writer. flushPending and finish do nothing.
 */
package CyvaRix;

import java.io.IOException;
import java.io.OutputStream;

class SapRecordOutputStream extends DeflaterStream implements OutputHandler {

    public SapRecordOutputStream(OutputStream out, int recordLength,
                    OutputHandler handler) throws IOException {
        output = new FlushingOutput(out, handler);
        EncodingStream encoder = new EncodingStream(recordLength);
        encoder.setOutput(this);
        writer = new EncodingWriter(output, encoder);
        ready = true;
    }

    @Override
    protected void flushPending() throws IOException {
    }

    @Override
    public void write(byte[] buffer, int start, int length) throws IOException {
        writer.write(buffer, start, length);
    }

    @Override
    protected void finish() throws IOException {

    }

    @Override
    public void onRecord(byte[] record, int start, int length) {
        try {
            writer.writeRecord(record, length);
        } catch (IOException e) {
            // onRecord cannot throw IOException, so write failures surface unchecked.
            throw new RuntimeException(e);
        }
    }

}
