package CyvaRix;

/** Writes an {@link ErrorSpec} to the session output. */
final class ErrorPacket extends PacketBase {

	private final ErrorSpec result;

	public ErrorPacket(CommandSession session, ErrorSpec result) {
		super(session);
		this.result = result;
	}

	@Override
	public void emit() throws RuntimeException {
		final byte[] packetBytes = ErrorEncoder.encode(
				connection.getSequenceId(),
				result,
                connection.getCapabilities());

		connection.getOutput().write(packetBytes, 0, packetBytes.length);
	}

	@Override
	public long getRowCount() {
		return -1;
	}
}
