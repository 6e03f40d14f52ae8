// Stand-in for SAP JCo 3 (not SAP code): stateful sessions on a destination, counted per session reference
// (from the registered SessionReferenceProvider, else per thread). Nested begin/end pairs are counted. While a
// context is open, the calls on the destination share one SAP session (its unit of work waits for
// BAPI_TRANSACTION_COMMIT); the last end closes it and drops what was not committed. Without a context every
// call is a session of its own.
package com.sap.conn.jco;

import com.sap.conn.jco.ext.SessionReferenceProvider;
import com.sap.conn.jco.rt.RuntimeEnvironment;

import standin.sap.SapSession;

public final class JCoContext {
    private JCoContext() {
    }

    public static void begin(JCoDestination destination) throws JCoException {
        destination.properties();
        Object session = session(destination);
        synchronized (destination.contexts) {
            destination.contexts.merge(session, 1, Integer::sum);
            destination.sessions.computeIfAbsent(session, s -> SapBackend.sap().openSession());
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
                SapSession s = destination.sessions.remove(session);
                if (s != null) {
                    s.close();
                }
            }
        }
    }

    // The SAP session of the open context of the current session reference, or null.
    static SapSession current(JCoDestination destination) {
        Object session = session(destination);
        synchronized (destination.contexts) {
            return destination.sessions.get(session);
        }
    }

    private static Object session(JCoDestination destination) {
        SessionReferenceProvider p = RuntimeEnvironment.getInstance().getSessionReferenceProvider();
        Object ref = p == null ? null : p.getCurrentSessionReference(destination.scope);
        return ref != null ? ref : Thread.currentThread();
    }
}
