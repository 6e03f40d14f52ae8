// Stand-in for SAP JCo 3 (not SAP code): the context of a call from the SAP system (a type only).
package com.sap.conn.jco.server;

public interface JCoServerContext {
}
