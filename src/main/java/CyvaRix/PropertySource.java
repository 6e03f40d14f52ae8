package CyvaRix;

// Settings by name, not case-sensitive.
public interface PropertySource {
    String get(String name);
}
