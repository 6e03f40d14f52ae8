package CyvaRix;

// A SAP function module called by a command failed; the message is SAP's.
public class CommandException extends ConversionException {
    public CommandException(String message) {
        super(message);
    }
}
