package CyvaRix;

class GuardedExecutor extends AbstractProtocolSession {

	private OpcodeDispatcher executor;
	private final ErrorHandler errorHandler;

	public GuardedExecutor(ProtocolRuntime runtime, String serverName, SessionListener listener, ErrorHandler errorHandler) {
		super(runtime, serverName, listener);
		this.errorHandler = errorHandler;
	}

	@Override
	protected ProtocolResponse executeQuery(ProtocolRequest request) {
		if (null == this.executor) {
			this.executor = new OpcodeDispatcher(this.connection, this.listener);
		}
		this.connection.setContext(request.getContext());
		try {
			return this.executor.dispatch(request);
		} catch (RuntimeException e) {
			ErrorInfo errorInfo = ErrorInfo.FACTORY.create(ErrorCodes.fromException(e));
			this.listener.log(0, this.sessionName, ExceptionFormatter.format(e));
			return new ErrorPacket(this.connection, errorInfo);
		} catch (Exception e) {
			ErrorInfo errorInfo = ErrorInfo.FACTORY.create(ErrorCodes.fromException(e));
			this.listener.log(0, this.sessionName, errorInfo.getMessage());
			return new ErrorPacket(this.connection, errorInfo);
		}
	}
}
