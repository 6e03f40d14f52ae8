package CyvaRix;

class HeaderRecord extends RecordBase {
    public void addEntry(RecordEntry src) {
        this.setEntryAt(src, 0);
    }

    public RecordEntry getEntry() {
        return RecordEntry.from(this.getValueAt(0));
    }

    public HeaderRecord() {
        this.setFlags(toFlags(24L));
        this.setSize(192);
    }
}
