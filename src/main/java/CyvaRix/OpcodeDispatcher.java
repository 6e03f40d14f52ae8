package CyvaRix;

/**
 * Dispatches each request to the handler registered for its opcode.
 *
 */
final class OpcodeDispatcher implements RequestHandler {

	private final ServerSession context;
	private final StatementCache statements = new StatementCache();
	private RequestHandler[] handlers = new RequestHandler[127];
	private ProtocolListener session;

	public OpcodeDispatcher(final ServerSession context, ProtocolListener session) {
		this.context = context;
		this.session = session;
		registerHandlers();
	}

	private void registerHandlers() {
		final RequestHandler nullCommand = new NullCommand(context, session);

		handlers[0] = nullCommand;
		handlers[1] = new ConnectHandler(context, session);
		handlers[2] = new LoginHandler(context, session);
		handlers[3] = new PrepareHandler(context, session);
		handlers[4] = new ClosePreparedHandler(context, session);

		handlers[5] = nullCommand;
		handlers[6] = nullCommand;
		handlers[7] = nullCommand;
		handlers[8] = nullCommand;
		handlers[9] = nullCommand;
		handlers[10] = nullCommand;
		handlers[11] = nullCommand;
		handlers[12] = nullCommand;
		handlers[13] = nullCommand;
		handlers[14] = nullCommand;
		handlers[15] = nullCommand;
		handlers[16] = nullCommand;
		handlers[17] = nullCommand;
		handlers[18] = nullCommand;
		handlers[19] = nullCommand;
		handlers[20] = nullCommand;
		handlers[21] = nullCommand;
		handlers[31] = nullCommand;

		handlers[22] = new AccessCheckedCommand(context, session, statements);
		handlers[23] = new PreparedExecuteHandler(context, session, statements);
		handlers[24] = new SetFilterHandler(context, session, statements);
		handlers[25] = new LoggingHandler(context, session, statements);
		handlers[26] = new PreparedStatementHandler(context, session, statements);

		handlers[27] = nullCommand;
		handlers[28] = nullCommand;
		// the last slot is the fallback for unknown opcodes
		handlers[126] = nullCommand;
	}

	@Override
	public Response handle(final Command info) throws Exception {
		RequestHandler handler = null;
		if (info.getOpcode() >= handlers.length) {
			handler = handlers[126];
		}
		else {
			handler = handlers[info.getOpcode()];
		}
		if (null == handler) {
			handler = handlers[126];
		}
		return handler.handle(info);
	}
}
