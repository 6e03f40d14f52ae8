package CyvaRix;

// The gzip member header (RFC 1952) with its optional extra field, name, comment and header CRC.
class GzipHeaderProbe extends HeaderProbe {
    @Override
    protected int headerLength(byte[] h) {
        if (h.length < 10) {
            return -1;
        }
        if ((h[0] & 0xFF) != 0x1f || (h[1] & 0xFF) != 0x8b || h[2] != 8 || (h[3] & 0xE0) != 0) {
            throw new ServiceException(102, "The GZIP header is invalid.");
        }
        int flags = h[3];
        int pos = 10;
        if ((flags & 4) != 0) {
            if (pos + 2 > h.length) {
                return -1;
            }
            pos += 2 + ((h[pos] & 0xFF) | (h[pos + 1] & 0xFF) << 8);
        }
        for (int bit = 8; bit <= 16; bit <<= 1) {
            if ((flags & bit) != 0) {
                while (pos < h.length && h[pos] != 0) {
                    pos++;
                }
                pos++;
            }
        }
        if ((flags & 2) != 0) {
            pos += 2;
        }
        return pos > h.length ? -1 : pos;
    }
}
