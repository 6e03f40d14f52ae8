package CyvaRix;

// Receives a CertificateStore's events.
public interface CertificateStoreListener {
    void onCertificateInfo(byte[] certificate, String subject, String issuer, String description, int code, int subCode);

    void onCertificateListed(byte[] certificate, String subject, String issuer, String description, boolean hasPrivateKey);

    void onError(int code, String description, String detail);
}
