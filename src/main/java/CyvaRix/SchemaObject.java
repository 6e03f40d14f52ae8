package CyvaRix;

// An object of a schema (a table, a column ...) as a schema comparison orders it: its name and qualifier,
// its position and length, and whether the system defines it.
public class SchemaObject {
    private final NamedItem identifier;
    private final String qualifier;
    private final boolean system;
    private int position;
    private int length;

    public SchemaObject(String name, String qualifier, boolean system, int position, int length) {
        this.identifier = new NamedItem(name);
        this.qualifier = qualifier;
        this.system = system;
        this.position = position;
        this.length = length;
    }

    public Nameable getIdentifier() {
        return identifier;
    }

    public String getQualifier() {
        return qualifier;
    }

    public boolean isSystem() {
        return system;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public SchemaObject copy() {
        return new SchemaObject(identifier.getName(), qualifier, system, position, length);
    }

    // System objects keep their places: by position, then by name.
    public int compareWith(SchemaObject other, CompareOptions options) {
        int result = Integer.compare(position, other.position);
        return result != 0 ? result : SqlValidation.compare(identifier.getName(), other.identifier.getName());
    }
}
