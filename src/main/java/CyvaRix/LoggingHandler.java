package CyvaRix;

final class LoggingHandler extends DatabaseCommandBase {
    private final StatementCache callback;

    public LoggingHandler(ServerSession connection, ProtocolListener session,
                          StatementCache callback) {
        super(connection, session);
        this.callback = callback;
    }

    @Override
    public Response handle(Command command) throws Exception {
        session.log(2,
                connection.getName(),
                Command.commandName(command.getOpcode()) + " " + command.getQuery());

        callback.onMessage(command.getQuery());

        return new NoTimeout();
    }
}
