package CyvaRix;

// A key field of a table as it lies in a change document's TABKEY: its name and width, and whether
// it goes into the key filter (the client field does not).
class LayoutField {
    final String name;
    final int length;
    final boolean useInFilter;

    LayoutField(String name, int length, boolean useInFilter) {
        this.name = name;
        this.length = length;
        this.useInFilter = useInFilter;
    }
}
