package CyvaRix;

// The reply to STMT_PREPARE: the statement id, the parameter definitions and the result's column definitions.
public class RowsResult extends Response {
    private final ColumnMetaList metadata;

    public RowsResult(ServerSession connection, ColumnMetaList metadata) {
        super(connection);
        this.metadata = metadata;
    }

    @Override
    public void emit() {
        try {
            BinaryWriter w = new BinaryWriter();
            w.writeByte(0);
            w.writeInt(metadata.getCount());
            w.writeShort(metadata.getColumnCount());
            w.writeShort(metadata.getRowCount());
            w.writeByte(0);
            w.writeShort(0);
            write(Packet.frame(connection.getSequenceId(), w.toByteArray()));
            w.reset();
            if (metadata.getRowCount() > 0) {
                for (int i = 0; i < metadata.getRowCount(); i++) {
                    write(PacketWriter.writeColumn(w, connection.getSequenceId(), metadata.getRow(i), null, false,
                            connection.getCharset()));
                }
                write(PacketWriter.writeEof(w, connection.getSequenceId(), 0, 0, false));
            }
            if (metadata.getColumnCount() > 0) {
                for (int i = 0; i < metadata.getColumnCount(); i++) {
                    write(PacketWriter.writeColumn(w, connection.getSequenceId(), metadata.getColumn(i), null, false,
                            connection.getCharset()));
                }
                write(PacketWriter.writeEof(w, connection.getSequenceId(), 0, 0, false));
            }
        } catch (DataException e) {
            throw ErrorFactory.wrap(e);
        }
    }

    private void write(byte[] bytes) {
        connection.getOutput().write(bytes, 0, bytes.length);
    }

    @Override
    public long getResultCount() {
        return metadata.getColumnCount();
    }
}
