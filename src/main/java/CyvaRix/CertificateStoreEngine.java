package CyvaRix;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The core of CertificateStore: opens the store (StoreType PFX/PKCS12, JKS or BCFKS) from StorePath, else
// from the Store bytes, with StorePassword, when next() first needs it (AutoOpen); next() walks its
// certificates, making each the current one, raises CertificateListed for it and returns its subject
// (null after the last). A store that cannot be opened (a wrong password) fails with code 271.
public class CertificateStoreEngine extends ComponentCore {
    private List<String> aliases;
    private KeyStore keyStore;
    private int index;

    public CertificateStoreEngine(Object events, Object owner) {
        super(events, owner);
    }

    public void setActive(boolean value) {
        set("Active", value);
    }

    public void setStore(byte[] value) {
        set("Store", value);
        aliases = null;
    }

    public void setStorePath(String value) {
        set("StorePath", value);
        aliases = null;
    }

    public void setOptions(int value) {
        set("Options", value);
    }

    public void setStoreType(String value) {
        set("StoreType", value);
    }

    public void setAutoOpen(boolean value) {
        set("AutoOpen", value);
    }

    public void setStorePassword(byte[] value) {
        set("StorePassword", value);
        aliases = null;
    }

    public ColumnDefinition getCertificate() {
        return certificate == null ? new ColumnDefinition((byte[]) null) : certificate;
    }

    public String config(String config) {
        return getConfigProperty(config);
    }

    private void open() {
        String type = getString("StoreType");
        type = type.equalsIgnoreCase("PFX") || type.isEmpty() ? "PKCS12" : type.toUpperCase();
        String path = getString("StorePath");
        char[] password = new String(getBytes("StorePassword"), Charset.forName(getEncoding())).toCharArray();
        try (InputStream in = path.isEmpty() ? new ByteArrayInputStream(getBytes("Store")) : new FileInputStream(path)) {
            keyStore = KeyStore.getInstance(type, type.equals("BCFKS") ? new org.bouncycastle.jce.provider.BouncyCastleProvider() : KeyStore.getInstance(type).getProvider());
            keyStore.load(in, password);
            aliases = new ArrayList<>(Collections.list(keyStore.aliases()));
            Collections.sort(aliases);
            index = 0;
            set("Active", true);
        } catch (Exception e) {
            if (events instanceof CertificateStoreEvents) {
                ((CertificateStoreEvents) events).onError(271, "Cannot open the certificate store", ServiceException.messageOf(e));
            }
            throw new ServiceException(e, 271, "Cannot open the certificate store: " + ServiceException.messageOf(e));
        }
    }

    public String next() {
        if (aliases == null) {
            if (!getBoolean("AutoOpen") && !getBoolean("Active")) {
                throw new ServiceException(272, "The certificate store is not open.");
            }
            open();
        }
        try {
            while (index < aliases.size()) {
                String alias = aliases.get(index++);
                Certificate found = keyStore.getCertificate(alias);
                if (found instanceof X509Certificate) {
                    X509Certificate x509 = (X509Certificate) found;
                    certificate = new ColumnDefinition(x509, alias);
                    if (events instanceof CertificateStoreEvents) {
                        ((CertificateStoreEvents) events).onCertificateListed(x509.getEncoded(), certificate.getSubjectName(),
                                certificate.getIssuerName(), alias, keyStore.isKeyEntry(alias));
                    }
                    return certificate.getSubjectName();
                }
            }
        } catch (Exception e) {
            throw new ServiceException(e, 271, "Cannot read the certificate store: " + ServiceException.messageOf(e));
        }
        certificate = null;
        return null;
    }

    public void reset() {
        index = 0;
        certificate = null;
    }
}
