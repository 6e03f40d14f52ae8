package CyvaRix;

// One HTTP/2 header: name and value.
class HeaderField {
    private final String name;
    private final String value;

    public HeaderField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    // HPACK's entry size: the octets of name and value and 32.
    int size() {
        return Strings.toBytes(name).length + Strings.toBytes(value).length + 32;
    }
}
