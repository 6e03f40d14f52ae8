package CyvaRix;

import java.security.Provider;
import java.security.Security;

// The JCA provider the components' crypto runs on: one set by name, else BCFIPS in FIPS mode, else the first installed.
public final class CryptoProviders {
    private static Provider current;
    private static boolean fipsMode;

    private CryptoProviders() {
    }

    public static void setFipsMode(boolean enabled) {
        fipsMode = enabled;
    }

    public static Provider getCurrent() {
        if (current != null) {
            return current;
        }
        Provider fips = fipsMode ? Security.getProvider("BCFIPS") : null;
        return fips != null ? fips : Security.getProviders()[0];
    }

    // A Provider, or the name of an installed one; null or "" goes back to the default.
    public static void setCurrent(Object provider) {
        if (provider instanceof Provider) {
            current = (Provider) provider;
        } else if (provider == null || provider.toString().isEmpty()) {
            current = null;
        } else {
            Provider p = Security.getProvider(provider.toString());
            if (p == null) {
                throw new ServiceException(202, "Security provider not found: " + provider);
            }
            current = p;
        }
    }
}
