package CyvaRix;

// An object identifier in its dotted form.
class ObjectId {
    public final String id;

    public ObjectId(String id) {
        this.id = id;
    }
}
