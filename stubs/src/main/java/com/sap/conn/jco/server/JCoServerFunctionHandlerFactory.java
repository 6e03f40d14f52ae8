// Stand-in for SAP JCo 3 (not SAP code): gives the server the handler of a function module SAP calls, or null
// if the program has none.
package com.sap.conn.jco.server;

public interface JCoServerFunctionHandlerFactory {
    JCoServerFunctionHandler getCallHandler(JCoServerContext serverCtx, String functionName);
}
