package CyvaRix;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

// The SAP clients that operations opened for each driver connection, by connection name. Clients are held
// weakly: a client no operation or transaction uses any more leaves the registry.
public final class ClientRegistry {
    private static final Map<String, Set<StreamQuery>> clients = new WeakHashMap<>();

    private ClientRegistry() {
    }

    public static void register(Connection2 connection, StreamQuery client) {
        if (connection == null || client == null) {
            return;
        }
        synchronized (clients) {
            clients.computeIfAbsent(connection.getName(), k -> Collections.newSetFromMap(new WeakHashMap<>())).add(client);
        }
    }
}
