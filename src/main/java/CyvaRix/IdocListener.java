package CyvaRix;

// Events of IdocParser while it reads an IDoc.
public interface IdocListener {
    void reportStatus(int code, String message);

    void logMessage(String message);

    // The control record was read; note is its text.
    void onControlRecord(String note);

    // A segment starts; contents is its text.
    void onSegmentStart(String segment, String contents);

    // A field of the segment with its value.
    void onField(String name, String value);

    // The segment ends.
    void onSegmentEnd(String segment);

    // The IDoc ends.
    void onIdocEnd();

    // Another block of the input was read.
    void onProgress();

    void forwardMessage(String message);

    void forwardData(byte[] data, String name, String type, String extra, boolean[] flags);
}
