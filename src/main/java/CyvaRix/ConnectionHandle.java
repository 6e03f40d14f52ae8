package CyvaRix;

// A connection a client component opened: where to, with what options, timeout and flags.
public class ConnectionHandle {
	public final ConnectionTarget target;

	public final ConnectionOptions options;

	public final int timeout;

	public final int flags;

	public ConnectionHandle(ConnectionTarget target, ConnectionOptions options, int timeout, int flags) {
		this.target = target;
		this.options = options;
		this.timeout = timeout;
		this.flags = flags;
	}
}
