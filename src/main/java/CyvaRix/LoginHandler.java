package CyvaRix;

// COM_INIT_DB: selects the database; an unknown one gives ERR 1049.
final class LoginHandler extends DatabaseCommandBase {

    public LoginHandler(ServerSession context, ProtocolListener session) {
        super(context, session);
    }

    @Override
    public Response handle(Command command) {
        String name = command.getQuery();
        session.log(2, connection.getName(), Command.commandName(command.getOpcode()) + " " + name);
        if (!connection.selectDatabase(name)) {
            return new ErrorPacket(connection, SqlError.UNKNOWN_DATABASE.withMessage(
                    Messages.format("Unknown database '{0}'.", name)));
        }
        return new UpdateResult(connection, okResponse, false);
    }
}
