/*
 * Runs each protocol command through an opcode dispatcher and turns any exception into a logged
 * error packet, so no failure escapes executeCommand.
 */
package CyvaRix;

class GuardedExecutor extends AbstractProtocolSession {

	private OpcodeDispatcher dispatcher;
	private final ErrorListener errorHandler;

	public GuardedExecutor(Transport transport, String connectionId, ProtocolListener listener, ErrorListener errorHandler) {
		super(transport, connectionId, listener);
		this.errorHandler = errorHandler;
	}

	@Override
	protected Response executeCommand(Command request) {
		// Created on the first command and reused for later ones.
		if (null == this.dispatcher) {
			this.dispatcher = new OpcodeDispatcher(this.session, this.listener);
		}
		// The request's context goes on the session before dispatch, so the handler runs with it.
		this.session.setContext(request.getContext());
		try {
			return this.dispatcher.handle(request);
		} catch (RuntimeException e) {
			SqlError errorInfo = SqlError.fromException(e);
			this.listener.log(0, this.connectionId, ErrorDetails.of(e));
			return new ErrorPacket(this.session, errorInfo);
		} catch (Exception e) {
			SqlError errorInfo = SqlError.fromException(e);
			this.listener.log(0, this.connectionId, errorInfo.getMessage());
			return new ErrorPacket(this.session, errorInfo);
		}
	}
}
