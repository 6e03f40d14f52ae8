package CyvaRix;

// COM_QUIT: the connection is closed, without a reply.
final class ConnectHandler extends DatabaseCommandBase {

    public ConnectHandler(ServerSession context, ProtocolListener session) {
        super(context, session);
    }

    @Override
    public Response handle(Command command) {
        session.log(2, connection.getName(), Command.commandName(command.getOpcode()));
        connection.close();
        return new NoTimeout();
    }
}
