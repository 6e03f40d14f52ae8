package CyvaRix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// A 7-Zip coder over a stream codec: encoding writes input 0 through encoder(output 0) and publishes the
// coder properties in the method's payload; decoding reads input 0 through decoder() with the properties
// given by setData.
abstract class StreamCoder extends CoderBase {
    protected final boolean encode;
    protected byte[] properties = CryptoConfiguration.emptyBytes;

    protected StreamCoder(long id, boolean encode) {
        super(id);
        this.encode = encode;
    }

    @Override
    public void setData(byte[] data) {
        properties = data == null ? CryptoConfiguration.emptyBytes : data;
    }

    protected abstract OutputStream encoder(OutputStream out) throws IOException;

    protected abstract InputStream decoder(InputStream in) throws IOException;

    @Override
    public void execute() throws ServiceException {
        CoderInput input = getEncoderProperty(0);
        CoderOutput output = getDecoderProperty(0);
        try {
            if (encode) {
                try (OutputStream out = encoder(output.getOutputStream())) {
                    input.getInputStream().transferTo(out);
                }
                getMethod().payload = properties;
            } else {
                try (InputStream in = decoder(input.getInputStream())) {
                    in.transferTo(output.getOutputStream());
                }
            }
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    protected int dictionarySize(int offset) {
        return (properties[offset] & 0xFF) | (properties[offset + 1] & 0xFF) << 8
                | (properties[offset + 2] & 0xFF) << 16 | (properties[offset + 3] & 0xFF) << 24;
    }
}
