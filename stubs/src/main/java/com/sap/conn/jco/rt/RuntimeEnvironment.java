// Stand-in for SAP JCo 3 (not SAP code): holds the registered providers. The field destinationDataProvider
// holds a ProviderChain whose List field the registered provider sits in; a caller may add more providers
// to that list (by reflection), and lookups ask each in turn.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.SessionReferenceProvider;

public final class RuntimeEnvironment {
    private static final RuntimeEnvironment INSTANCE = new RuntimeEnvironment();

    private DestinationDataProvider destinationDataProvider;
    private SessionReferenceProvider sessionReferenceProvider;

    private RuntimeEnvironment() {
    }

    public static RuntimeEnvironment getInstance() {
        return INSTANCE;
    }

    public synchronized void registerDestinationDataProvider(DestinationDataProvider provider) {
        if (provider == null) {
            throw new IllegalArgumentException("DestinationDataProvider is null");
        }
        if (destinationDataProvider != null) {
            throw new IllegalStateException("DestinationDataProvider already registered");
        }
        destinationDataProvider = new ProviderChain(provider);
    }

    public synchronized DestinationDataProvider getDestinationDataProvider() {
        return destinationDataProvider;
    }

    public synchronized void registerSessionReferenceProvider(SessionReferenceProvider provider) {
        if (provider == null) {
            throw new IllegalArgumentException("SessionReferenceProvider is null");
        }
        if (sessionReferenceProvider != null) {
            throw new IllegalStateException("SessionReferenceProvider already registered");
        }
        sessionReferenceProvider = provider;
    }

    public synchronized SessionReferenceProvider getSessionReferenceProvider() {
        return sessionReferenceProvider;
    }
}
