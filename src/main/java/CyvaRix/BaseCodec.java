package CyvaRix;

import java.io.IOException;
import java.io.InputStream;

// A streaming BER decoder of one element: decode(b, offset) goes as far as the bytes allow and returns
// where to go on once more bytes are there (the same offsets in a longer buffer); complete is set at the
// element's end. The header comes first (tag: the identifier expected, -1 any), then decodeContent (by
// default the whole content) and decodeTrailer (the end-of-contents octets of an indefinite length).
class BaseCodec {
    public int contentType;
    public boolean complete;
    public int tag = -1;
    private boolean headerRead;
    private long length;
    private int start;
    private int contentStart;
    private byte[] encoded = CryptoConfiguration.emptyBytes;

    public int decode(byte[] b, int offset) throws ServiceException {
        if (complete) {
            return offset;
        }
        if (!headerRead) {
            try {
                ProtoReader r = new ProtoReader(b, offset);
                if (tag >= 0 && r.peekTag() != tag) {
                    throw new ServiceException(441, "Expected the ASN.1 tag " + tag + " but found " + r.peekTag() + ".");
                }
                length = r.readLength();
                start = offset;
                offset = contentStart = r.getPosition();
                headerRead = true;
            } catch (ServiceException e) {
                if (e.getErrorCode() != 440) {
                    throw e;
                }
                return offset;
            }
        }
        return decodeContent(b, offset);
    }

    protected int decodeContent(byte[] b, int offset) {
        if (length >= 0) {
            return contentStart + length > b.length ? offset : decodeTrailer(b, contentStart + (int) length);
        }
        ProtoReader r = new ProtoReader(b, offset);
        try {
            while (!r.atEndOfContents()) {
                r.readElement();
                offset = r.getPosition();
            }
        } catch (ServiceException e) {
            return offset;
        }
        return decodeTrailer(b, offset);
    }

    protected int decodeTrailer(byte[] b, int offset) {
        if (length < 0) {
            if (offset + 2 > b.length) {
                return offset;
            }
            offset += 2;
        }
        complete = true;
        encoded = Strings.copyRange(b, start, offset - start);
        return offset;
    }

    // Writes the element as it was decoded (or appended).
    public void encode(OutputBuffer out) throws ServiceException {
        out.write(encoded);
    }

    // Takes the content from a stream: the element becomes tag, length and those bytes.
    public void append(InputStream stream) throws ServiceException {
        try {
            ProtoWriter w = new ProtoWriter();
            w.write(tag < 0 ? 0x04 : tag, stream.readAllBytes());
            encoded = w.toByteArray();
            complete = true;
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }
}
