package CyvaRix;

// Passes the SOAP client's traffic to the log of the client component that owns it.
public class SoapAdapter {
    private final StreamQuery owner;

    public SoapAdapter(StreamQuery owner) {
        this.owner = owner;
    }

    public void log(String direction, String text) {
        if (owner.isLogRawData()) {
            owner.logMessage("SOAP " + direction + ":\t" + text);
        }
    }
}
