package CyvaRix;

// Keeps what follows the tag prefix (prefixLength bytes) of each buffer it processes; writeContent writes it.
class TagFilter {
    protected int prefixLength;
    // the length written back from a saved prefix
    protected int writeMode;
    private final ByteArrays content = new ByteArrays();

    protected int processBuffer(byte[] b, int len) {
        int skip = Math.min(prefixLength, len);
        content.addRange(b, skip, len - skip);
        return len - skip;
    }

    public void writeContent(ByteSink os) throws ServiceException {
        os.write(content.toByteArray());
    }
}
