package CyvaRix;

import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

// A BER/DER reader. peekTag gives the identifier octet of the next element without consuming it; the
// read* methods read a whole element (tag, length, content); enter(tag) goes into a constructed element
// (definite or indefinite length) and leave() goes past its end. Reading past the data fails.
class ProtoReader {
    private final byte[] data;
    private int pos;
    // the end of each entered element; -1 for indefinite length
    private final Deque<Integer> ends = new ArrayDeque<>();
    private int captureStart = -1;
    private byte[] captured = CryptoConfiguration.emptyBytes;

    public ProtoReader(byte[] data) {
        this(data, 0);
    }

    public ProtoReader(byte[] data, int offset) {
        this.data = data;
        this.pos = offset;
    }

    public int getPosition() {
        return pos;
    }

    private int octet(int at) {
        if (at >= data.length) {
            throw new ServiceException(440, "Unexpected end of the ASN.1 data.");
        }
        return data[at] & 0xFF;
    }

    private void need(long len) {
        if (pos + len > data.length) {
            throw new ServiceException(440, "Unexpected end of the ASN.1 data.");
        }
    }

    public int peekTag() {
        return octet(pos);
    }

    // Consumes the identifier and length octets; returns the length, -1 for indefinite.
    public long readLength() {
        if ((octet(pos++) & 0x1F) == 0x1F) {
            while ((octet(pos++) & 0x80) != 0) {
                // high tag number octets
            }
        }
        int first = octet(pos++);
        if (first < 0x80) {
            return first;
        }
        if (first == 0x80) {
            return -1;
        }
        long len = 0;
        for (int i = 0; i < (first & 0x7F); i++) {
            len = len << 8 | octet(pos++);
        }
        return len;
    }

    // The whole next element, as encoded.
    public byte[] readElement() {
        int start = pos;
        skipElement();
        return Strings.copyRange(data, start, pos - start);
    }

    private void skipElement() {
        long len = readLength();
        if (len >= 0) {
            need(len);
            pos += (int) len;
            return;
        }
        while (!atEndOfContents()) {
            skipElement();
        }
        pos += 2;
    }

    // The content octets of the next element; a constructed (BER) string gives its parts joined.
    public byte[] readBytes() {
        boolean constructed = (peekTag() & 0x20) != 0;
        if (!constructed) {
            long len = readLength();
            if (len < 0) {
                throw new ServiceException(440, "Indefinite length of a primitive ASN.1 element.");
            }
            need(len);
            byte[] b = Strings.copyRange(data, pos, (int) len);
            pos += (int) len;
            return b;
        }
        ByteArrays all = new ByteArrays();
        enter(-1);
        while (hasMore()) {
            all.add(readBytes());
        }
        leave();
        return all.toByteArray();
    }

    public byte[] readOctets() {
        return readBytes();
    }

    // The rest of the entered element, as encoded.
    public byte[] readContent() {
        int start = pos;
        while (hasMore()) {
            skipElement();
        }
        return Strings.copyRange(data, start, pos - start);
    }

    // A string type: BMPString as UTF-16, the others as UTF-8.
    public String readString() {
        boolean bmp = peekTag() == 0x1E;
        return new String(readBytes(), bmp ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8);
    }

    public int readInt() {
        return new BigInteger(readBytes()).intValue();
    }

    public String readIpAddress() {
        try {
            return InetAddress.getByAddress(readBytes()).getHostAddress();
        } catch (java.net.UnknownHostException e) {
            throw new ServiceException(440, "Invalid IP address in the ASN.1 data.");
        }
    }

    public String readObjectIdentifier() {
        byte[] b = readBytes();
        StringBuilder oid = new StringBuilder();
        long value = 0;
        for (int i = 0; i < b.length; i++) {
            value = value << 7 | (b[i] & 0x7F);
            if ((b[i] & 0x80) == 0) {
                if (oid.length() == 0) {
                    int first = (int) Math.min(value / 40, 2);
                    oid.append(first).append('.').append(value - 40L * first);
                } else {
                    oid.append('.').append(value);
                }
                value = 0;
            }
        }
        return oid.toString();
    }

    public boolean atEndOfContents() {
        return octet(pos) == 0 && octet(pos + 1) == 0;
    }

    // Whether the entered element (or the data) holds another element.
    public boolean hasMore() {
        int end = ends.isEmpty() ? data.length : ends.peek();
        return end < 0 ? !atEndOfContents() : pos < end;
    }

    // Enters the constructed element with this identifier octet (-1: any).
    public void enter(int tag) {
        if (tag >= 0 && peekTag() != tag) {
            throw new ServiceException(441, "Expected the ASN.1 tag " + tag + " but found " + peekTag() + ".");
        }
        long len = readLength();
        ends.push(len < 0 ? -1 : pos + (int) len);
    }

    public void leave() {
        int end = ends.pop();
        if (end < 0) {
            while (!atEndOfContents()) {
                skipElement();
            }
            pos += 2;
        } else {
            pos = end;
        }
    }

    // Keeps the encoding of what is read between beginCapture and getCaptured.
    public void beginCapture() {
        captureStart = pos;
    }

    public byte[] getCaptured() {
        captured = captureStart < 0 ? CryptoConfiguration.emptyBytes : Strings.copyRange(data, captureStart, pos - captureStart);
        return captured;
    }

    public void endCapture() {
        captureStart = -1;
    }
}
