package CyvaRix;

// Answers the commands of one opcode.
public interface RequestHandler {
    Response handle(Command command) throws Exception;
}
