package CyvaRix;

// The server side of ClientConnection: each call carries the name (key) of the connection it comes from.
public interface ServerHandle {
	void sendError(String key, int status, String message);

	void sendWarning(String key, int status, String message);

	void sendNotice(String key, int code, String message);

	void closeSession(String key);

	void handlePacket(String key, byte[] packet, boolean queue);

	void sendBlob(String key, byte[] data, String contentType, String schema, String table, boolean[] metadata);

	void sendQuery(String key, String query);

	void sendColumnInfo(String key, String entityName, String source, int[] values, String[] lengthsA, String[] lengthsB, String[] lengthsC);
}
