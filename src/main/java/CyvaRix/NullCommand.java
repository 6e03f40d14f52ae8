package CyvaRix;

// The commands with nothing to do (PING, SLEEP, STATISTICS, SET_OPTION, RESET_CONNECTION, unknown ones): OK.
final class NullCommand extends DatabaseCommandBase {

    public NullCommand(ServerSession context, ProtocolListener session) {
        super(context, session);
    }

    @Override
    public Response handle(Command command) {
        session.log(2, connection.getName(), Command.commandName(command.getOpcode()));
        return new UpdateResult(connection, okResponse, false);
    }
}
