package CyvaRix;

class ByteFieldWriter extends FieldWriterBase {

    public ByteFieldWriter() {
        setIdentifier(createIdentifier(41L));
        setTagClass(192);
    }

    public void writeString(String value) {
        setComponent(encodeString(value), 0);
    }

    public void writeLong(long value) {
        setComponent(encodeLong(value), 1);
    }
}
