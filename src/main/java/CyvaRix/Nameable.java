package CyvaRix;

// Something known by a name.
public interface Nameable {
    String getName();
}
