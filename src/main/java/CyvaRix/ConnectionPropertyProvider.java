package CyvaRix;

// A catalog of connection properties: 19 entries a property, starting with its name
// (0 name, 1 display name, 2 type, 3 default, 4 allowed values, 5 description, 6 required, ...).
public interface ConnectionPropertyProvider {
    int FIELDS = 19;

    String[] getProperties();
}
