package CyvaRix;

// Events of the SAP client component (StreamQuery) that its owner receives.
public interface RfcEventListener {
    void onBytes(String table, byte[] row);

    void onTaggedBytes(String table, String column, int type, int scale, byte[] value);

    void onIndexedBytes(String name, int type, int scale, byte[] value);

    void onLogMessage(String message);

    void onStatus(int code, String description);

    void onMessage(String message);

    void onData(byte[] data, String command, String tag, String tid, boolean[] flags);
}
