// Stand-in for SAP JCo 3 (not SAP code): identifies the session a stateful JCoContext belongs to.
package com.sap.conn.jco.ext;

public interface JCoSessionReference {
}
