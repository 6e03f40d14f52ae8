/*
 * A record whose type and tag class are fixed at construction, holding a single RecordEntry in
 * field 0.
 */
package CyvaRix;

class HeaderRecord extends RecordBase {
    public void addEntry(RecordEntry src) {
        this.storeAt(src, 0);
    }

    public RecordEntry getEntry() {
        return RecordEntry.from(this.getField(0));
    }

    public HeaderRecord() {
        this.setType(encodeNumber(24L));
        this.setTagClass(192);
    }
}
