package CyvaRix;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.Deque;

// A DER writer: write(tag, content) writes one element; begin(tag) ... end() a constructed one.
class ProtoWriter {
    private final Deque<ByteArrayOutputStream> open = new ArrayDeque<>();
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void write(int tag, byte[] content) {
        out.write(tag);
        int len = content.length;
        if (len < 0x80) {
            out.write(len);
        } else {
            int n = len > 0xFFFFFF ? 4 : len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
            out.write(0x80 | n);
            for (int i = n - 1; i >= 0; i--) {
                out.write(len >>> (8 * i));
            }
        }
        out.write(content, 0, len);
    }

    // Bytes already encoded.
    public void writeRaw(byte[] encoded) {
        out.write(encoded, 0, encoded.length);
    }

    public void begin(int tag) {
        open.push(out);
        out = new ByteArrayOutputStream();
        out.write(tag);
    }

    public void end() {
        byte[] element = out.toByteArray();
        out = open.pop();
        write(element[0] & 0xFF, Strings.copyRange(element, 1, element.length - 1));
    }

    public void writeObjectIdentifier(int tag, String oid) {
        String[] parts = oid.split("\\.");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 1; i < parts.length; i++) {
            long v = i == 1 ? Long.parseLong(parts[0]) * 40 + Long.parseLong(parts[1]) : Long.parseLong(parts[i]);
            for (int s = (63 - Long.numberOfLeadingZeros(v | 1)) / 7 * 7; s > 0; s -= 7) {
                b.write((int) (0x80 | (v >>> s) & 0x7F));
            }
            b.write((int) (v & 0x7F));
        }
        write(tag, b.toByteArray());
    }

    public void writeIpAddress(int tag, String address) {
        try {
            write(tag, InetAddress.getByName(address).getAddress());
        } catch (java.net.UnknownHostException e) {
            throw new ServiceException(445, "Invalid IP address " + address + ".");
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
