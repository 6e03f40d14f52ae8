/*
 * Response that writes an SQL error to the session output as one error packet, built from the
 * connection's sequence id and charset.
 */
package CyvaRix;

/** Writes an {@link SqlError} to the session output. */
final class ErrorPacket extends Response {

	private final SqlError result;

	public ErrorPacket(ServerSession session, SqlError result) {
		super(session);
		this.result = result;
	}

	@Override
	public void emit() throws RuntimeException {
		final byte[] packetBytes = PacketWriter.errorPacket(
				connection.getSequenceId(),
				result,
                connection.getCharset());

		connection.getOutput().write(packetBytes, 0, packetBytes.length);
	}

	@Override
	public long getResultCount() {
		// Returns -1 rather than a row count, since an error carries no rows.
		return -1;
	}
}
