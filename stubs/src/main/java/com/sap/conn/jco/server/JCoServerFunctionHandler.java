// Stand-in for SAP JCo 3 (not SAP code): handles a function module the SAP system calls in the program.
package com.sap.conn.jco.server;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;

public interface JCoServerFunctionHandler {
    void handleRequest(JCoServerContext serverCtx, JCoFunction function) throws AbapException;
}
