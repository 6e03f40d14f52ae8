package CyvaRix;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Checks a certificate chain (PKIX) up to the trusted certificates (PEM or DER, one after another). Flag 0x10: with no trusted
// certificates, the chain's own last certificate is trusted. Strict also checks revocation.
class CertChainValidator {
    private String trustedPem = "";
    private int flags;
    private boolean strict;

    public void setTrustedCerts(String pem) {
        trustedPem = pem == null ? "" : pem;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    // 0 when the chain checks out, else a CertErrors code; the arrays get the failing subject and the reason.
    public int validate(ColumnDefinition cert, String[] subject, String[] reason) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            List<X509Certificate> chain = new ArrayList<>(cert.getChain());
            Set<TrustAnchor> anchors = new HashSet<>();
            // PEM or DER certificates one after another, line breaks between them
            ByteArrayInputStream in = new ByteArrayInputStream(trustedPem.getBytes(StandardCharsets.ISO_8859_1));
            for (int b; ; ) {
                in.mark(1);
                if ((b = in.read()) < 0) {
                    break;
                }
                if (!Character.isWhitespace(b)) {
                    in.reset();
                    anchors.add(new TrustAnchor((X509Certificate) factory.generateCertificate(in), null));
                }
            }
            if (anchors.isEmpty() && (flags & 0x10) != 0 && !chain.isEmpty()) {
                anchors.add(new TrustAnchor(chain.get(chain.size() - 1), null));
            }
            // a trusted certificate in the chain ends it
            for (int i = 0; i < chain.size(); i++) {
                for (TrustAnchor a : anchors) {
                    if (a.getTrustedCert().equals(chain.get(i))) {
                        if (i == 0) {
                            return 0;
                        }
                        chain = chain.subList(0, i);
                        break;
                    }
                }
            }
            if (anchors.isEmpty()) {
                return fail(CertErrors.UNTRUSTED, chain.isEmpty() ? "" : chain.get(0).getSubjectX500Principal().getName(), subject, reason);
            }
            PKIXParameters params = new PKIXParameters(anchors);
            params.setRevocationEnabled(strict);
            CertPathValidator.getInstance("PKIX").validate(factory.generateCertPath(chain), params);
            return 0;
        } catch (CertPathValidatorException e) {
            int code = CertErrors.UNTRUSTED;
            if (e.getReason() == CertPathValidatorException.BasicReason.EXPIRED || e.getReason() == CertPathValidatorException.BasicReason.NOT_YET_VALID) {
                code = CertErrors.NOT_VALID_NOW;
            } else if (e.getReason() == CertPathValidatorException.BasicReason.INVALID_SIGNATURE) {
                code = CertErrors.BAD_SIGNATURE;
            }
            return fail(code, e.getMessage(), subject, reason);
        } catch (Exception e) {
            return fail(CertErrors.UNREADABLE, e.getMessage(), subject, reason);
        }
    }

    private static int fail(int code, String detail, String[] subject, String[] reason) {
        if (subject.length > 0) {
            subject[0] = detail;
        }
        if (reason.length > 0) {
            reason[0] = CertErrors.describe(code);
        }
        return code;
    }
}
