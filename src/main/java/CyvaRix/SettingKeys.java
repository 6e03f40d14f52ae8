package CyvaRix;

// Names of the remoting server's options.
public final class SettingKeys {
    // The bytes of row packets gathered before they are written.
    public static final String BUFFER_SIZE = "BufferSize";

    private SettingKeys() {
    }
}
