package CyvaRix;

public interface MessageSink {
    void forwardMessage(String message);

    void forwardData(byte[] data, String command, String tag, String tid, boolean[] flags);

    void log(int level, String message);
}
