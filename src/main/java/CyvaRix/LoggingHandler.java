/*
 * A command handler that logs the command's name and query at level 2. It then closes the cached
 * statement for that query and answers with a NoTimeout response.
 */
package CyvaRix;

final class LoggingHandler extends DatabaseCommandBase {
    private final StatementCache statements;

    public LoggingHandler(ServerSession connection, ProtocolListener session,
                          StatementCache statements) {
        super(connection, session);
        this.statements = statements;
    }

    @Override
    public Response handle(Command command) throws Exception {
        session.log(2,
                connection.getName(),
                Command.commandName(command.getOpcode()) + " " + command.getQuery());

        statements.close(command.getQuery());

        return new NoTimeout();
    }
}
