package CyvaRix;

/**
 * Pairs a name with an array of string values and records how many values there are.
 */
class StringListEntry {
    public String name = "";
    public int count = 0;
    public String[] values = new String[0];

    StringListEntry(String name, String[] values) {
        this.name = name;
        // The count is taken once here and is not updated if the values field is later replaced.
        this.count = values.length;
        this.values = values;
    }
}
