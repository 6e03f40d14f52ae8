/*
 * A record with a fixed type and tag class, whose slot 0 takes an encoded string and slot 1 an
 * encoded long.
 */
package CyvaRix;

class ByteFieldWriter extends RecordBase {

    public ByteFieldWriter() {
        setType(encodeNumber(41L));
        setTagClass(192);
    }

    public void writeString(String value) {
        storeAt(encodeString(value), 0);
    }

    public void writeLong(long value) {
        storeAt(encodeLong(value), 1);
    }
}
