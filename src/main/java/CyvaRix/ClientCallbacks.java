package CyvaRix;

// What a client's session reports to its connection (ClientConnection), which hands it to its server by name.
public interface ClientCallbacks {
	void setActive(boolean active);

	boolean getActive();

	void updateState();

	void sendError(int status, String message);

	void closeSession();

	void handlePacket(byte[] packet, boolean queue);

	void sendWarning(int status, String message);

	void sendNotice(int code, String message);

	void sendBlob(byte[] data, String contentType, String schema, String table, boolean[] metadata);

	void sendQuery(String query);

	void sendBlobWithName(String blobName, byte[] data, String contentType, String schema, String table, boolean[] metadata);

	void sendSchemaQuery(String type, String parameters);

	void sendColumnInfo(String operation, String entityName, String source, int[] values, String[] lengthsA, String[] lengthsB, String[] lengthsC);
}
