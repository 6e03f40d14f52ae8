package CyvaRix;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

// The log-in of a MySQL client: the HandshakeV10 greeting, the HandshakeResponse41, mysql_native_password
// (switching a client that asks for another method to it), then OK, or ERR 1045 and the connection closed
// for a wrong password.
public class Handshake {
    public static final String NATIVE_PASSWORD = "mysql_native_password";
    // LONG_PASSWORD, FOUND_ROWS, LONG_FLAG, CONNECT_WITH_DB, PROTOCOL_41, TRANSACTIONS, SECURE_CONNECTION,
    // MULTI_RESULTS, PLUGIN_AUTH, PLUGIN_AUTH_LENENC_CLIENT_DATA; no SSL, no DEPRECATE_EOF.
    static final int CAPABILITIES = 0x1 | 0x2 | 0x4 | 0x8 | 0x200 | 0x2000 | 0x8000 | 0x20000 | 0x80000 | 0x200000;
    private static final int CONNECT_WITH_DB = 0x8;
    private static final int SECURE_CONNECTION = 0x8000;
    private static final int PLUGIN_AUTH = 0x80000;
    private static final int LENENC_DATA = 0x200000;

    private final String connectionId;
    private final ServerContext context;
    private final Transport transport;
    private ProtocolSettings serverConfig;
    private ProtocolListener listener;
    private HandshakeState state = HandshakeState.SentScramble;
    private byte[] scramble;
    private PacketCodec codec;
    private String userName;
    private String database;

    public Handshake(String connectionId, ServerContext context, Transport transport) {
        this.connectionId = connectionId;
        this.context = context;
        this.transport = transport;
    }

    public void setServerConfig(ProtocolSettings serverConfig) {
        this.serverConfig = serverConfig;
    }

    public void setListener(ProtocolListener listener) {
        this.listener = listener;
    }

    public byte[] createGreeting(int sequence, int threadId, boolean ssl, String serverVersion) {
        scramble = context.scrambler.getScramble();
        BinaryWriter w = new BinaryWriter();
        w.writeByte(10);
        w.writeBytes((serverVersion + "\0").getBytes(StandardCharsets.US_ASCII));
        w.writeInt(threadId);
        w.writeBytes(Arrays.copyOf(scramble, 8));
        w.writeByte(0);
        int capabilities = CAPABILITIES | (ssl ? 0x800 : 0);
        w.writeShort(capabilities);
        w.writeByte(Charsets.DEFAULT_NUMBER);
        w.writeShort(PacketWriter.STATUS_AUTOCOMMIT);
        w.writeShort(capabilities >>> 16);
        w.writeByte(scramble.length + 1);
        w.writeBytes(new byte[10]);
        w.writeBytes(Arrays.copyOfRange(scramble, 8, scramble.length));
        w.writeByte(0);
        w.writeBytes((NATIVE_PASSWORD + "\0").getBytes(StandardCharsets.US_ASCII));
        return Packet.frame((byte) sequence, w.toByteArray());
    }

    public HandshakeState getState() {
        return state;
    }

    public byte[] processScrambleResponse(byte[] payload, ScrambleGenerator scrambler, PacketCodec packetCodec) {
        codec = packetCodec;
        scramble = scrambler.getScramble();
        BinaryReader r = new BinaryReader(payload);
        int capabilities = r.readInt();
        r.readInt();
        r.readByte();
        r.readBytes(23);
        userName = new String(r.readNullTerminated(), Charsets.DEFAULT);
        byte[] authResponse;
        if ((capabilities & LENENC_DATA) != 0) {
            authResponse = r.readBytes((int) r.readLength());
        } else if ((capabilities & SECURE_CONNECTION) != 0) {
            authResponse = r.readBytes(r.readByte());
        } else {
            authResponse = r.readNullTerminated();
        }
        if ((capabilities & CONNECT_WITH_DB) != 0 && r.remaining() > 0) {
            database = StringUtil.defaultIfEmpty(new String(r.readNullTerminated(), Charsets.DEFAULT), null);
        }
        String plugin = (capabilities & PLUGIN_AUTH) != 0 && r.remaining() > 0
                ? new String(r.readNullTerminated(), Charsets.DEFAULT) : NATIVE_PASSWORD;
        context.userName = userName;
        if (!NATIVE_PASSWORD.equals(plugin)) {
            state = HandshakeState.AuthSwitch;
            BinaryWriter w = new BinaryWriter();
            w.writeByte(0xFE);
            w.writeBytes((NATIVE_PASSWORD + "\0").getBytes(StandardCharsets.US_ASCII));
            w.writeBytes(scramble);
            w.writeByte(0);
            return Packet.frame(codec.next(), w.toByteArray());
        }
        return verify(authResponse);
    }

    public byte[] processAuthSwitchResponse(byte[] payload) {
        return verify(payload);
    }

    // SHA1(password) XOR SHA1(scramble + SHA1(SHA1(password))); an empty password gives an empty response.
    private byte[] verify(byte[] authResponse) {
        String password = StringUtil.defaultIfEmpty(serverConfig.password, "");
        if (Arrays.equals(authResponse, scramble(password, scramble))) {
            state = HandshakeState.Authenticated;
            return PacketWriter.okPacket(codec.next(), new OkResponse(0, 0, 0, ""), false, Charsets.DEFAULT);
        }
        String message = Messages.format("Access denied for user '{0}'@'{1}' (using password: {2})", userName,
                transport.getClientInfo(connectionId), authResponse.length > 0 ? "YES" : "NO");
        listener.log(0, connectionId, message);
        // refused: the error goes out and the connection is closed
        byte[] error = PacketWriter.errorPacket(codec.next(), SqlError.AUTH_ERROR.withMessage(message), Charsets.DEFAULT);
        transport.send(connectionId, error, 0, error.length);
        transport.disconnect(connectionId);
        return new byte[0];
    }

    static byte[] scramble(String password, byte[] seed) {
        if (password.isEmpty()) {
            return new byte[0];
        }
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] stage1 = sha1.digest(password.getBytes(StandardCharsets.UTF_8));
            byte[] stage2 = sha1.digest(stage1);
            sha1.update(seed);
            byte[] result = sha1.digest(stage2);
            for (int i = 0; i < result.length; i++) {
                result[i] ^= stage1[i];
            }
            return result;
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAuthPluginName() {
        return NATIVE_PASSWORD;
    }

    public String getUserName() {
        return userName;
    }

    public String getDatabase() {
        return database;
    }
}
