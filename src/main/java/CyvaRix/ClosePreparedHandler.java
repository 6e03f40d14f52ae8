package CyvaRix;

// COM_FIELD_LIST: the column definitions of a table of the current database, then EOF.
final class ClosePreparedHandler extends DatabaseCommandBase {

    public ClosePreparedHandler(ServerSession context, ProtocolListener session) {
        super(context, session);
    }

    @Override
    public Response handle(Command command) throws Exception {
        String table = command.getQuery();
        session.log(2, connection.getName(), Command.commandName(command.getOpcode()) + " " + table);
        ColumnMetadata[] columns = getDatabaseFor(new String[0]).getColumns(null, null, table);
        return new Response(connection) {
            @Override
            public void emit() {
                BinaryWriter w = new BinaryWriter();
                for (ColumnMetadata column : columns) {
                    write(PacketWriter.writeColumn(w, connection.getSequenceId(), column, table, true,
                            connection.getCharset()));
                }
                write(PacketWriter.writeEof(w, connection.getSequenceId(), 0, 0, false));
            }

            private void write(byte[] bytes) {
                connection.getOutput().write(bytes, 0, bytes.length);
            }

            @Override
            public long getResultCount() {
                return columns.length;
            }
        };
    }
}
