package CyvaRix;

// Replies with an OK packet.
public class UpdateResult extends Response {
    private final OkResponse ok;
    private final boolean moreResults;

    public UpdateResult(ServerSession connection, OkResponse ok, boolean moreResults) {
        super(connection);
        this.ok = ok;
        this.moreResults = moreResults;
    }

    @Override
    public void emit() {
        byte[] bytes = PacketWriter.okPacket(connection.getSequenceId(), new OkResponse(ok.affectedRows, ok.insertId,
                ok.status | connection.getStatus(), ok.info), moreResults, connection.getCharset());
        connection.getOutput().write(bytes, 0, bytes.length);
    }

    @Override
    public long getResultCount() {
        return ok.affectedRows;
    }
}
