package CyvaRix;

// A command packet that can't be read.
public class CommandParseException extends Exception {
    public CommandParseException(String message) {
        super(message);
    }
}
