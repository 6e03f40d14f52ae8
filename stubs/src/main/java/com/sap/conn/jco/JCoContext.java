// Stand-in for SAP JCo 3 (not SAP code): stateful sessions on a destination, counted per session reference
// (from the registered SessionReferenceProvider, else per thread). Nested begin/end pairs are counted.
package com.sap.conn.jco;

import com.sap.conn.jco.ext.SessionReferenceProvider;
import com.sap.conn.jco.rt.RuntimeEnvironment;

public final class JCoContext {
    private JCoContext() {
    }

    public static void begin(JCoDestination destination) throws JCoException {
        destination.properties();
        Object session = session(destination);
        synchronized (destination.contexts) {
            destination.contexts.merge(session, 1, Integer::sum);
        }
    }

    public static void end(JCoDestination destination) throws JCoException {
        Object session = session(destination);
        synchronized (destination.contexts) {
            Integer n = destination.contexts.get(session);
            if (n != null && n > 1) {
                destination.contexts.put(session, n - 1);
            } else {
                destination.contexts.remove(session);
            }
        }
    }

    private static Object session(JCoDestination destination) {
        SessionReferenceProvider p = RuntimeEnvironment.getInstance().getSessionReferenceProvider();
        Object ref = p == null ? null : p.getCurrentSessionReference(destination.scope);
        return ref != null ? ref : Thread.currentThread();
    }
}
