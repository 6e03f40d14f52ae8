// Stand-in for SAP JCo 3 (not SAP code): gives the session reference of the current caller for a scope.
package com.sap.conn.jco.ext;

public interface SessionReferenceProvider {
    JCoSessionReference getCurrentSessionReference(String scopeType);
}
