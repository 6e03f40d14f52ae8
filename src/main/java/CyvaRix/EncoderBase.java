package CyvaRix;

// Base of the byte encoders: process() hands a piece of input to encode(), which pulls it with nextValue();
// finish() runs encode() once more in state 1 and the encoder ends in state 2.
abstract class EncoderBase {
    protected int state;
    protected BitWriter bitWriter;
    protected long bytesWritten;
    private byte[] input;
    private int pos;
    private int end;

    protected void initialize() {
        input = null;
        pos = 0;
        end = 0;
        bytesWritten = 0;
    }

    protected boolean isComplete() {
        return state == 2;
    }

    // The next input byte, or -1 when the piece is used up.
    protected int nextValue() {
        return input != null && pos < end ? input[pos++] & 0xFF : -1;
    }

    public abstract int encode(byte[] data, int pos, int length) throws ServiceException;

    public int process(byte[] data, int offset, int length) {
        input = data;
        pos = offset;
        end = offset + length;
        return encode(data, offset, length);
    }

    public void finish() {
        if (state != 2) {
            state = 1;
            input = null;
            encode(CryptoConfiguration.emptyBytes, 0, 0);
        }
    }
}
