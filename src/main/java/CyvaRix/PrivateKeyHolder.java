package CyvaRix;

import java.security.PrivateKey;

// A private key a store gave (KeyLoader fills it).
class PrivateKeyHolder {
    PrivateKey key;

    public PrivateKey getKey() {
        return key;
    }
}
