package CyvaRix;

// The events a CertificateStore's engine raises.
interface CertificateStoreEvents {
    void onCertificateInfo(byte[] certificate, String subject, String issuer, String description, int code, int subCode);

    void onCertificateListed(byte[] certificate, String subject, String issuer, String description, boolean hasPrivateKey);

    void onError(int code, String description, String detail);
}
