// Stand-in for SAP JCo 3 (not SAP code): the registered DestinationDataProvider and any added beside it;
// the first one that knows a destination answers.
package com.sap.conn.jco.rt;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;

final class ProviderChain implements DestinationDataProvider {
    private final List<DestinationDataProvider> providers = new ArrayList<>();
    private DestinationDataEventListener listener;

    ProviderChain(DestinationDataProvider first) {
        providers.add(first);
    }

    @Override
    public Properties getDestinationProperties(String destinationName) {
        synchronized (providers) {
            for (DestinationDataProvider p : providers) {
                if (listener != null && p.supportsEvents()) {
                    p.setDestinationDataEventListener(listener);
                }
                Properties props = p.getDestinationProperties(destinationName);
                if (props != null) {
                    return props;
                }
            }
        }
        return null;
    }

    @Override
    public boolean supportsEvents() {
        return true;
    }

    @Override
    public void setDestinationDataEventListener(DestinationDataEventListener listener) {
        synchronized (providers) {
            this.listener = listener;
        }
    }
}
