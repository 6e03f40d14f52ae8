package CyvaRix;

// Events of IdocParser while it reads an IDoc.
public interface IdocListener {
    void reportStatus(int code, String message);

    void logMessage(String message);

    // The control record was read; note is its text.
    void reportNote(String note);

    // A segment starts; contents is its text.
    void reportField(String segment, String contents);

    // A field of the segment with its value.
    void reportPair(String name, String value);

    // The segment ends.
    void callFunctionJCo(String segment);

    // The IDoc ends.
    void updateStreamCallbackName();

    // Another block of the input was read.
    void onProgress();

    void forwardMessage(String message);

    void forwardData(byte[] data, String name, String type, String extra, boolean[] flags);
}
