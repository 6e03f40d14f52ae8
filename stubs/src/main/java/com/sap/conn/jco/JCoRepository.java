// Stand-in for SAP JCo 3 (not SAP code): function interfaces of a destination's SAP system, cached.
package com.sap.conn.jco;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JCoRepository {
    private final String name;
    private final JCoDestination destination;
    final Map<String, JCoFunctionTemplate> cache = new ConcurrentHashMap<>();

    JCoRepository(String name, JCoDestination destination) {
        this.name = name;
        this.destination = destination;
    }

    // A new function, or null if the system has no function module of that name.
    public JCoFunction getFunction(String function) throws JCoException {
        String key = function.trim().toUpperCase();
        JCoFunctionTemplate t = cache.get(key);
        if (t == null && destination != null) {
            SapBackend.logon(destination);
            t = SapBackend.template(key);
            if (t != null) {
                cache.put(key, t);
            }
        }
        return t == null ? null : new JCoFunction(t);
    }

    public void clear() {
        cache.clear();
    }

    @Override
    public String toString() {
        return "JCoRepository " + name;
    }
}
