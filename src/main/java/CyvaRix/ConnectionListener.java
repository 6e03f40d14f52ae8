package CyvaRix;

// Events of the SAP Query client (RfcLogger) that its owner receives: a failed call, trace lines, the data of
// a call, and warnings.
public interface ConnectionListener {
    void onError(int code, String message);

    void onTrace(String message);

    void onPacket(byte[] data, String packetType, String packetTime, String programName, boolean[] packetDirection);

    void onWarning(String message);
}
