package CyvaRix;

// A record held in a slot of another (HeaderRecord's entry).
class RecordEntry extends RecordBase {
    public static RecordEntry from(RecordBase field) {
        if (field == null) {
            return null;
        }
        RecordEntry entry = new RecordEntry();
        entry.decode(field.encode());
        return entry;
    }
}
