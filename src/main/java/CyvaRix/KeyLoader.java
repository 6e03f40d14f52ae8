package CyvaRix;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

// Reads a PEM "PRIVATE KEY" (PKCS#8) into a holder; the key algorithm comes from the key's AlgorithmIdentifier.
final class KeyLoader {
    private KeyLoader() {
    }

    public static void loadPrivateKey(PrivateKeyHolder holder, String pem) {
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        PrivateKeyInfo info = new PrivateKeyInfo();
        info.decode(der);
        String oid = info.privateKeyAlgorithm.algorithm.id;
        String algorithm = oid.equals("1.2.840.10045.2.1") ? "EC" : oid.equals("1.2.840.10040.4.1") ? "DSA"
                : oid.equals("1.3.101.112") ? "Ed25519" : oid.equals("1.3.101.110") ? "X25519" : "RSA";
        try {
            holder.key = KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (Exception e) {
            throw new ServiceException(448, "Cannot read the private key: " + ServiceException.messageOf(e));
        }
    }
}
