// Stand-in for SAP JCo 3 (not SAP code): registration of the program's providers. The private getInstance()
// gives the RuntimeEnvironment that holds them (callers read it by reflection).
package com.sap.conn.jco.ext;

import com.sap.conn.jco.rt.RuntimeEnvironment;

public final class Environment {
    private Environment() {
    }

    private static RuntimeEnvironment getInstance() {
        return RuntimeEnvironment.getInstance();
    }

    // Only one provider can be registered; a second one is an IllegalStateException.
    public static void registerDestinationDataProvider(DestinationDataProvider provider) {
        getInstance().registerDestinationDataProvider(provider);
    }

    public static boolean isDestinationDataProviderRegistered() {
        return getInstance().getDestinationDataProvider() != null;
    }

    public static void registerSessionReferenceProvider(SessionReferenceProvider provider) {
        getInstance().registerSessionReferenceProvider(provider);
    }

    public static boolean isSessionReferenceProviderRegistered() {
        return getInstance().getSessionReferenceProvider() != null;
    }
}
