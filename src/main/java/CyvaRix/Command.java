package CyvaRix;

import java.nio.charset.Charset;
import java.util.Arrays;

// A command packet of a logged-in client: the opcode, then its text or statement id and the rest.
public class Command {
    private static final String[] NAMES = { "SLEEP", "QUIT", "INIT_DB", "QUERY", "FIELD_LIST", "CREATE_DB",
            "DROP_DB", "REFRESH", "SHUTDOWN", "STATISTICS", "PROCESS_INFO", "CONNECT", "PROCESS_KILL", "DEBUG", "PING",
            "TIME", "DELAYED_INSERT", "CHANGE_USER", "BINLOG_DUMP", "TABLE_DUMP", "CONNECT_OUT", "REGISTER_SLAVE",
            "STMT_PREPARE", "STMT_EXECUTE", "STMT_SEND_LONG_DATA", "STMT_CLOSE", "STMT_RESET", "SET_OPTION",
            "STMT_FETCH", "DAEMON", "BINLOG_DUMP_GTID", "RESET_CONNECTION" };

    private final int opcode;
    private final long statementId;
    private final byte[] payload;
    private final String query;

    private Command(int opcode, long statementId, byte[] payload, String query) {
        this.opcode = opcode;
        this.statementId = statementId;
        this.payload = payload;
        this.query = query;
    }

    // The opcode is read unsigned; the statement commands (23-26) start with the statement id, which the
    // payload then leaves out; FIELD_LIST's text is the table name.
    public static Command parse(byte[] packet, Charset charset) throws CommandParseException {
        if (packet == null || packet.length == 0) {
            throw new CommandParseException("The command packet is empty.");
        }
        int opcode = packet[0] & 0xFF;
        byte[] rest = Arrays.copyOfRange(packet, 1, packet.length);
        if (opcode >= 23 && opcode <= 26) {
            if (rest.length < 4) {
                throw new CommandParseException("The command " + commandName(opcode) + " has no statement id.");
            }
            long id = new BinaryReader(rest).readInt() & 0xFFFFFFFFL;
            return new Command(opcode, id, Arrays.copyOfRange(rest, 4, rest.length), String.valueOf(id));
        }
        String text = new String(opcode == 4 ? new BinaryReader(rest).readNullTerminated() : rest, charset);
        return new Command(opcode, -1, rest, text);
    }

    public int getOpcode() {
        return opcode;
    }

    public String getQuery() {
        return query;
    }

    public long getStatementId() {
        return statementId;
    }

    public byte[] getPayload() {
        return payload;
    }

    // The command as the session's activity names it.
    public String getContext() {
        return commandName(opcode);
    }

    public static String commandName(int opcode) {
        return opcode >= 0 && opcode < NAMES.length ? "COM_" + NAMES[opcode] : "COM_" + opcode;
    }
}
