package CyvaRix;

// A field's name and value as a RecordStore is given it.
class FieldValue {
    public String name;
    public Object value;
}
