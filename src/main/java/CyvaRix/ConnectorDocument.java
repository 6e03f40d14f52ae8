package CyvaRix;

// A document received from SAP, such as the SOAP response of an RFC call.
public interface ConnectorDocument {
    byte[] getContent();
}
