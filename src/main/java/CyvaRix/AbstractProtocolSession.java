/*
 * Drives one client connection of a database wire protocol: it greets the client, runs the
 * authentication exchange, then parses and executes each command packet until a handler signals
 * that processing should stop. Callers must call initContext, then sendAuthRequest, before the
 * first processPacket, because the greeting uses the context's scrambler and server version and
 * processPacket reads the handshake state. Incoming bytes are buffered in a PacketReader, which
 * hands back packets until it returns null. Each packet goes through handleQuery, which delegates
 * to handleAuth until the handshake reports Authenticated and to the subclass's executeCommand
 * afterwards. Each handler returns a Response that processPacket sends, and a one-element boolean
 * status array lets a handler end the loop and close the connection.
 */
package CyvaRix;

import java.nio.charset.Charset;

/**
 * Processes packets for a single connection in the database server.
 */
abstract class AbstractProtocolSession implements ConnectionHandler {

	/**
	 * The thread id of the current session.
	 */
	private int threadId;

	/**
	 * The data to scramble the password with.
	 */
	private long authSeed;

	/**
	 * The id of the current connection
	 */
	protected final String connectionId;

	/**
	 * The protocol listener
	 */
	protected ProtocolListener listener;

	/**
	 * The packet reader/scambler
	 */
	private final PacketReader packetReader;

	/**
	 * The packet encoder/decoder
	 */
	protected final PacketCodec packetCodec;

	/**
	 * Sends packets
	 */
	protected final PacketSender packetSender;

	/**
	 * Handles authentication and processing until the client authenticates
	 */
	private Handshake handshake;

	/**
	 * The connection state. This is created when the connection is
	 * authenticated. This is used when processing queries.
	 */
	protected SessionState authState;

	/**
	 * The server settings used during and after the handshake.
	 */
	protected ServerContext handshakeContext;

	/**
	 * The network to send/receive data on.
	 */
	private Transport transport;

	/**
	 * The client's session once logged in; tells when it is busy executing or not.
	 */
	protected ServerSession session;

	/** Guards the thread id counter. */
	private static Object counterLock = new Object();
	private static int ctr = 0;

	/**
	 * Ids are shared by every session of the class and handed out under counterLock. They run from
	 * 1 to 16777215: once ctr reaches 16777215, the next call resets it to 0 and returns 1, so ids
	 * repeat after wraparound and are never 0.
	 */
	private static int nextThreadId() {
		synchronized (counterLock) {
			if (ctr >= 16777215) {
				// Limit the threads ids to 3bytes
				ctr = 0;
			}
			return ++ctr;
		}
	}

	public AbstractProtocolSession(Transport transport, String connectionId,
			ProtocolListener listener) {
		this.transport = transport;
		this.listener = listener;
		// Each session takes its id from the shared counter at construction, and createGreeting
		// receives that id.
		threadId = nextThreadId();

		this.connectionId = connectionId;
		// The reader and the sender both take the codec, so the codec is created first.
		packetCodec = new PacketCodec(this.connectionId, this.transport);
		packetReader = new PacketReader(packetCodec);
		packetSender = new PacketSender(this.connectionId, this.transport,
				packetCodec);
	}

	public void initContext(ServerContext authContext) {
		handshakeContext = authContext;
		// Replaces the scrambler on the given context object itself, so any other holder of that
		// context sees the new generator.
		handshakeContext.scrambler = new ScrambleGenerator(new NullListener());
		handshakeContext.scrambler.setSource(handshakeContext.randomSource);
		authSeed = handshakeContext.scrambler.generateSeed(ScrambleGenerator.SEED_LENGTH,
				PacketWriter.SEED_LIMIT);

	}

	@Override
	public void sendAuthRequest() {
		// The greeting is built and sent only once per session. The handshake is stored before the
		// send is attempted, so a later call does nothing even if that send failed.
		if (handshake == null) {
			handshake = new Handshake(connectionId, handshakeContext,
					transport);
			// Requires the transport to implement ServerTransport; otherwise the cast throws
			// ClassCastException before the greeting is built.
			handshake.setServerConfig(((ServerTransport) transport).getServerConfig());
			handshake.setListener(listener);

			byte[] requestData;
			try {
				requestData = handshake.createGreeting(0, threadId, false,
						handshakeContext.serverVersion);
				transport.send(connectionId, requestData, 0,
						requestData.length);
			} catch (Exception e) {
				// A failure to build or send the greeting is only logged; the connection is not
				// closed here.
				listener.log(0, connectionId,
						StringUtil.describeError(e));
			}
		}
	}

	@Override
	public void processPacket(byte[] data, int offset, int length) {
		int currentLength = 0;

		// While the server waits for the scramble response, a packet whose parsed length is 36 or
		// 8 is taken off the front of the buffer and handled on its own. Any other input falls
		// through to the general path below, which also reaches handleAuth through handleQuery.
		if (handshake.getState() == HandshakeState.SentScramble) {
			try {
				Packet rawPacket = null;

				// Fewer than 8 bytes are not parsed here, which leaves the whole chunk for the
				// general path.
				if (length >= 8) {
					rawPacket = Packet.parse(data, offset);
				}

				if ((rawPacket != null)
						&& ((rawPacket.length == 36) || (rawPacket.length == 8))) {
					packetReader.append(data, offset + currentLength,
							rawPacket.length);

					// Consumed bytes are subtracted so the general path appends only what follows
					// this packet; for example, 50 received bytes with a 36-byte packet leave 14
					// bytes starting at offset plus 36.
					length -= rawPacket.length;
					currentLength += rawPacket.length;

					rawPacket = packetReader.nextPacket();

					transport.traceReceived(connectionId,
							rawPacket.payload, 0, rawPacket.payload.length);
					boolean[] authStatus = new boolean[] { false };
					handleAuth(rawPacket, authStatus).send();

					// When handleAuth sets the flag, its reply has already been sent; the
					// connection is then closed without reading the rest of the chunk.
					if (authStatus[0]) {
						if (transport.isConnected(connectionId)) {
							transport.disconnect(connectionId);
						}

						return;
					}
				}
			} catch (Exception e) {
				// Any failure in the scramble step is logged and answered with a general error
				// packet built with Packet.nextSequence of 0; the connection is not closed here.
				String text = ErrorText.of(e);
				listener.log(0, connectionId, ErrorDetails.of(e));

				byte[] eResp = PacketWriter.errorPacket(Packet.nextSequence((byte) 0),
						SqlError.GENERAL_ERROR.withMessage(text),
						Charsets.DEFAULT);
				new ByteSinkTask(eResp, packetSender)
						.send();
				return;
			}
		}

		// Returns when the scramble step consumed every byte, or when an empty chunk arrives.
		if (length == 0) {
			// Handle the case where a packet is sent with no payload.
			return;
		}

		try {
			// A buffering failure ends the connection: an UncheckedException closes it without
			// logging, and any other exception is logged first.
			packetReader.append(data, offset + currentLength, length);
		} catch (UncheckedException e) {
			if (transport.isConnected(connectionId)) {
				transport.disconnect(connectionId);
			}

			return;
		} catch (Exception e) {
			listener.log(0, connectionId, ErrorDetails.of(e));

			if (transport.isConnected(connectionId)) {
				transport.disconnect(connectionId);
			}

			return;
		}

		boolean[] status;
		// Handles each complete packet in the buffer with one response. It returns without
		// disconnecting when the reader has no whole packet left, and it leaves the loop to
		// disconnect once status[0] is set.
		do {
			Response response = null;
			Packet rawPacket;

			try {
				rawPacket = packetReader.nextPacket();
			} catch (Exception e) {
				listener.log(0, connectionId, ErrorDetails.of(e));

				if (transport.isConnected(connectionId)) {
					transport.disconnect(connectionId);
				}

				return;
			}

			if (null == rawPacket) {
				return;
			}

			transport.traceReceived(connectionId, rawPacket.payload, 0,
					rawPacket.payload.length);

			status = new boolean[] { false };

			long startTime = System.currentTimeMillis();
			Object queryObject = null;

			// Marks the session busy while the command runs; the finally block records the end
			// time and restores Idle even if handling throws.
			if (session != null) {
				session.setActivity(ActivityState.Busy);
			}

			try {
				response = handleQuery(rawPacket, status);
				response.send();
			} catch (RuntimeException e) {
				byte[] eResp = PacketWriter.errorPacket(Packet.nextSequence((byte) 0),
						SqlError.GENERAL_ERROR.withMessage(ErrorText
								.of(e)),
						Charsets.DEFAULT);
				new ByteSinkTask(eResp, packetSender).send();

				status[0] = true;
				listener.log(0, connectionId, ErrorDetails.of(e));
			} finally {
				if (session != null) {
					session.setLastActivityTime(System.currentTimeMillis());
					session.setActivity(ActivityState.Idle);
				}
			}

			long total = System.currentTimeMillis() - startTime;

			// Success is logged at level 2 with the elapsed milliseconds only when a response
			// exists, its result count is 0 or more, and the handler did not ask to stop.
			if ((response != null) && (response.getResultCount() >= 0) && (!status[0])) {
				listener.log(2, connectionId, Messages.format("The {0} was successful: {1} results ({2} ms).",
						"operation", Long.valueOf(response.getResultCount()),
						Long.valueOf(total)));
			}
		} while (!status[0]);

		if (transport.isConnected(connectionId)) {
			transport.disconnect(connectionId);
		}
	}

	protected abstract Response executeCommand(Command packet);

	/**
	 * Advances the handshake with the client's reply. The handshake state decides whether the
	 * scramble processor or the auth-switch processor runs, and responseData stays empty in any
	 * other state. Until the state reaches Authenticated, those reply bytes are returned as they
	 * are. Once it is reached, the auth plugin named by the handshake is instantiated, a
	 * ServerSession is built, the optional database is selected and the session is attached to the
	 * transport. Setting status[0] tells processPacket to stop and disconnect.
	 */
	protected Response handleAuth(Packet rawPacket, boolean[] status) {
		byte[] responseData = new byte[0];

		if (handshake.getState() == HandshakeState.SentScramble) {
			responseData = handshake.processScrambleResponse(rawPacket.payload,
					handshakeContext.scrambler, packetCodec);
		} else if (handshake.getState() == HandshakeState.AuthSwitch) {
			responseData = handshake.processAuthSwitchResponse(rawPacket.payload);
		}

		if (handshake.getState() != HandshakeState.Authenticated) {
			return new ByteSinkTask(responseData, packetSender);
		} else {
			authState = new SessionState();

			AuthPluginEntry aPlugin = handshakeContext.catalog
					.getAuthPlugin(handshake.getAuthPluginName());
			authState.authPlugin = (AuthPlugin) aPlugin.newInstance();
			authState.authPlugin.setClientInfo(transport.getClientInfo(connectionId));

			// With an authenticator configured, the user is checked first and the session gets the
			// transport's session manager, which requires the transport to implement SessionHost.
			// Without an authenticator, no check runs and the session is built with no manager.
			if (handshakeContext.authenticator != null) {
				try {
					handshakeContext.authenticator.authenticate(connectionId, aPlugin
							.getName(), handshake.getUserName());
				} catch (Exception e) {
					// A rejected login is answered with an auth error packet sequenced after the
					// client's packet, and status[0] closes the connection once it is sent.
					SqlError err = SqlError.AUTH_ERROR
							.withMessage(ErrorText
									.of(e));
					listener.log(0, connectionId,
							err.getMessage());
					responseData = PacketWriter.errorPacket(Packet
							.nextSequence(rawPacket.sequence), err,
							Charsets.DEFAULT);
					status[0] = true;
					return new ByteSinkTask(responseData, packetSender);
				}

				session = new ServerSession(authState,
						handshakeContext, connectionId, transport,
						packetSender, ((SessionHost) transport).getSessionManager());
				session.setCatalog(handshakeContext.catalog);

				// A database named in the handshake must be selectable. If it is not, an error
				// with code 1049 and state "42000" is returned, status[0] ends the connection, and
				// the session is never attached to the transport.
				if (handshake.getDatabase() != null) {
					// Set the current schema.
					if (!session.selectDatabase(handshake.getDatabase())) {
						String message = Messages.format("Unknown database '{0}'.",
								new Object[] { handshake.getDatabase() });

						listener.log(0, connectionId, message);
						status[0] = true;
						return new ErrorPacket(session, new SqlError(1049, "42000", message));
					}

					// The schema is looked up only after selectDatabase has accepted the name.
					authState.schema = handshakeContext.catalog
							.getSchema(handshake.getDatabase());
				}

				// The session is attached only after every check has passed; the reply sent is
				// still the handshake's responseData.
				transport.attach(connectionId, session);
				return new ByteSinkTask(responseData, packetSender);
			} else {
				session = new ServerSession(authState,
						handshakeContext, connectionId, transport,
						packetSender, null);
				session.setCatalog(handshakeContext.catalog);

				if (handshake.getDatabase() != null) {
					// Set the current schema.
					if (!session.selectDatabase(handshake.getDatabase())) {
						String message = Messages.format("Unknown database '{0}'.",
								new Object[] { handshake.getDatabase() });

						listener.log(0, connectionId, message);
						status[0] = true;
						return new ErrorPacket(session, new SqlError(1049, "42000", message));
					}

					authState.schema = handshakeContext.catalog
							.getSchema(handshake.getDatabase());
				}

				transport.attach(connectionId, session);
				return new ByteSinkTask(responseData, packetSender);
			}
		}
	}

	/**
	 * Handles authentication until the client is authenticated, then
	 * parses and executes the received command.
	 *
	 * @param rawPacket
	 *            the received packet
	 * @param status
	 *            set to true when processing should stop
	 */
	private Response handleQuery(Packet rawPacket, boolean[] status) {
		// Packets that arrive before authentication completes go back through handleAuth instead
		// of being parsed as commands.
		if (handshake.getState() != HandshakeState.Authenticated) {
			return handleAuth(rawPacket, status);
		}

		// Commands are decoded with the session's character set once a session exists, and with
		// Charsets.DEFAULT before that.
		Charset encoding = Charsets.DEFAULT;
		if (session != null) {
			encoding = session.getCharset();
		}

		Command cmd = null;
		try {
			cmd = Command.parse(rawPacket.payload, encoding);
		} catch (CommandParseException e) {
			listener.log(0, connectionId, Messages.format("The query failed: '{0}'.",
					ErrorDetails.of(e)));
			byte[] byteRespData = PacketWriter.errorPacket(Packet.nextSequence(rawPacket.sequence),
					SqlError.GENERAL_ERROR.withMessage(Messages.format("The query failed: '{0}'.",
							ErrorText.of(e))), encoding);
			return new ByteSinkTask(byteRespData, packetSender);
		}

		return executeCommand(cmd);
	}

	/**
	 * Scramble listener whose onMessage ignores every message; initContext gives one to each new
	 * scrambler.
	 */
	public class NullListener implements ScrambleListener {
		protected NullListener() {
		}

		@Override
		public void onMessage(String message, String details) {
		}
	}
}
