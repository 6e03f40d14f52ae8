// Stand-in for SAP JCo 3 (not SAP code): one session per scope name; without a scope, one per thread.
package com.sap.conn.jco.ext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DefaultSessionReferenceProvider implements SessionReferenceProvider {
    private static final AtomicLong IDS = new AtomicLong();
    private final Map<String, JCoSessionReference> scopes = new ConcurrentHashMap<>();
    private final ThreadLocal<JCoSessionReference> threads = ThreadLocal.withInitial(Session::new);

    @Override
    public JCoSessionReference getCurrentSessionReference(String scopeType) {
        return scopeType == null ? threads.get() : scopes.computeIfAbsent(scopeType, s -> new Session());
    }

    private static final class Session implements JCoSessionReference {
        private final long id = IDS.incrementAndGet();

        @Override
        public String toString() {
            return "session-" + id;
        }
    }
}
