package CyvaRix;

// Told about the scrambles made.
public interface ScrambleListener {
    void onMessage(String message, String details);
}
