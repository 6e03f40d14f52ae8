package CyvaRix;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

// An X.509 certificate read from its DER encoding.
class CertificateData {
    X509Certificate certificate;

    public void decode(byte[] encoded) {
        try {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
        } catch (Exception e) {
            throw new ServiceException(270, "Cannot read the certificate: " + ServiceException.messageOf(e));
        }
    }
}
