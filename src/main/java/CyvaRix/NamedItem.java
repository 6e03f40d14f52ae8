/*
 * Stores a name given at construction and returns it from getName.
 */
package CyvaRix;

public class NamedItem implements Nameable {
    private String name;

    public NamedItem(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
