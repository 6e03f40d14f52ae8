// Stand-in for SAP JCo 3 (not SAP code): destinations by name (and scope), known while the registered
// DestinationDataProvider has properties for them; a deleted event drops the cached destination.
package com.sap.conn.jco;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.rt.RuntimeEnvironment;

public final class JCoDestinationManager {
    private static final Map<String, JCoDestination> DESTINATIONS = new ConcurrentHashMap<>();
    private static final DestinationDataEventListener LISTENER =
            name -> DESTINATIONS.values().removeIf(d -> d.name().equals(name));
    private static DestinationDataProvider listenedTo;

    private JCoDestinationManager() {
    }

    public static JCoDestination getDestination(String name) throws JCoException {
        return getDestination(name, null);
    }

    public static JCoDestination getDestination(String name, String scopeType) throws JCoException {
        DestinationDataProvider provider = RuntimeEnvironment.getInstance().getDestinationDataProvider();
        synchronized (JCoDestinationManager.class) {
            if (provider != null && provider != listenedTo && provider.supportsEvents()) {
                provider.setDestinationDataEventListener(LISTENER);
                listenedTo = provider;
            }
        }
        if (provider == null || provider.getDestinationProperties(name) == null) {
            throw new JCoException(JCoException.JCO_ERROR_RESOURCE, "JCO_ERROR_RESOURCE", "Destination " + name + " does not exist");
        }
        return DESTINATIONS.computeIfAbsent(name + '\u0000' + scopeType, k -> new JCoDestination(name, scopeType));
    }
}
