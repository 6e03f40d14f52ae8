package CyvaRix;

// The events of a document parse: text, elements and their attributes, headers, comments, and log lines.
public interface CallbackListener {
    void onText(String text);

    void onLog(int level, String message);

    void onOpen(String name);

    void onClose(String name);

    void onHeader(String first, String second, String third, boolean flag);

    void onValues(String name, String[] values);

    void onComment(String text);

    void onBegin(String name);

    void onEnd(String name);

    void onElement(String first, String second, String third, boolean flag);

    void onAttribute(String name, String value);

    void onProperty(String name, String value);
}
