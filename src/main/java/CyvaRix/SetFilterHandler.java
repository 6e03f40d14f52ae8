package CyvaRix;

import java.io.ByteArrayOutputStream;

// COM_STMT_SEND_LONG_DATA: the data is appended to the parameter's value (bytes); there is no reply.
final class SetFilterHandler extends DatabaseCommandBase {
    private final StatementCache statements;

    public SetFilterHandler(ServerSession context, ProtocolListener session, StatementCache statements) {
        super(context, session);
        this.statements = statements;
    }

    @Override
    public Response handle(Command command) throws Exception {
        session.log(2, connection.getName(), Command.commandName(command.getOpcode()) + " " + command.getStatementId());
        PreparedStatementInfo statement = statements.lookup(command.getStatementId());
        BinaryReader reader = new BinaryReader(command.getPayload());
        int index = reader.readShort();
        if (statement != null && index < statement.paramValues.length) {
            ByteArrayOutputStream value = new ByteArrayOutputStream();
            if (statement.paramValues[index] != null) {
                value.write((byte[]) statement.paramValues[index]);
            }
            value.write(reader.readBytes(reader.remaining()));
            statement.paramValues[index] = value.toByteArray();
        }
        return new NoTimeout();
    }
}
