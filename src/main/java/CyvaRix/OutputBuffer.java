package CyvaRix;

import java.io.ByteArrayOutputStream;

// Collects encoded parts; after finish() it takes no more.
class OutputBuffer {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private boolean finished;

    public void write(byte[] data) {
        if (finished) {
            throw new ServiceException(702, "The output is already finished.");
        }
        out.write(data, 0, data.length);
    }

    public void finish() {
        finished = true;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
