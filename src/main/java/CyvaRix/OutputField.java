package CyvaRix;

// A field of a SAP Query's basic list: its name (TABLE-FIELD of the InfoSet), RFC type code, text, length and
// decimals.
public class OutputField {
    private final String name;
    private final int type;
    private final String description;
    private final int length;
    private final int decimals;

    public OutputField(String name, int type, String description, int length, int decimals) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.length = length;
        this.decimals = decimals;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public int getLength() {
        return length;
    }

    public int getDecimals() {
        return decimals;
    }
}
