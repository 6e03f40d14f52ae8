package CyvaRix;

// The 2-byte zlib header (RFC 1950): deflate method, check bits, no preset dictionary.
class ZlibHeaderProbe extends HeaderProbe {
    @Override
    protected int headerLength(byte[] h) {
        if (h.length < 2) {
            return -1;
        }
        int cmf = h[0] & 0xFF;
        int flg = h[1] & 0xFF;
        if ((cmf & 0x0F) != 8 || (cmf * 256 + flg) % 31 != 0 || (flg & 0x20) != 0) {
            throw new ServiceException(102, "The ZLIB header is invalid.");
        }
        return 2;
    }
}
