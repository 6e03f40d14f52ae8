package CyvaRix;

final class LoggingHandler extends DatabaseCommandBase {
    private final MessageCallback callback;

    public LoggingHandler(SessionContext session, ConnectionInfo connection,
                          MessageCallback callback) {
        super(session, connection);
        this.callback = callback;
    }

    @Override
    public CommandResult handle(ServerMessage command) throws Exception {
        session.log(2,
                connection.getName(),
                ServerMessage.describe(command.getCode()) + " " + command.getText());

        callback.onMessage(command.getText());

        return new NoTimeout();
    }
}
