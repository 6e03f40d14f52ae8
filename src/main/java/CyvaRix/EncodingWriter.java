package CyvaRix;

import java.io.IOException;
import java.io.OutputStream;

// Writes bytes through an encoder; the encoder's records come back through writeRecord to the output.
class EncodingWriter {
    private final OutputStream output;
    private final EncoderBase encoder;

    public EncodingWriter(OutputStream output, EncoderBase encoder) {
        this.output = output;
        this.encoder = encoder;
    }

    public void write(byte[] buffer, int start, int length) throws IOException {
        try {
            encoder.process(buffer, start, length);
        } catch (ServiceException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    // One record: written and flushed on its own.
    public void writeRecord(byte[] record, int length) throws IOException {
        output.write(record, 0, length);
        output.flush();
    }

    public void close() {
        encoder.finish();
    }
}
