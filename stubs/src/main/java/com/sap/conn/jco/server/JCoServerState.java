// Stand-in for SAP JCo 3 (not SAP code): the state of a server: STOPPED until start(), STARTED while it
// registers at the gateway, ALIVE once registered, DEAD when registering failed.
package com.sap.conn.jco.server;

public enum JCoServerState {
    STOPPED, STARTED, ALIVE, DEAD
}
