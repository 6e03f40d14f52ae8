// Stand-in for SAP JCo 3 (not SAP code): makes servers. Real JCo reads a server's jco.server.* properties from a
// ServerDataProvider; the stand-in's servers take them by their setters.
package com.sap.conn.jco.server;

public final class JCoServerFactory {
    private JCoServerFactory() {
    }

    public static JCoServer getServer(String serverName) {
        return new JCoServer(serverName);
    }
}
