// Stand-in for SAP JCo 3 (not SAP code): told of an error in a server: registering at the gateway failed, or a
// handler threw something other than an AbapException.
package com.sap.conn.jco.server;

public interface JCoServerExceptionListener {
    void serverExceptionOccurred(JCoServer server, String connectionId, Exception error);
}
