package CyvaRix;

// The reply to a command: send writes its packets to the session's client.
public abstract class Response {
    protected final ServerSession connection;

    protected Response(ServerSession connection) {
        this.connection = connection;
    }

    public void send() {
        emit();
    }

    public abstract void emit() throws RuntimeException;

    // The results the command's success is logged with; -1: no success log.
    public abstract long getResultCount();
}
