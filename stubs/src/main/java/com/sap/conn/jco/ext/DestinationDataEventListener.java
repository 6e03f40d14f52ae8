// Stand-in for SAP JCo 3 (not SAP code): told by a DestinationDataProvider when a destination goes away.
package com.sap.conn.jco.ext;

public interface DestinationDataEventListener {
    void deleted(String destinationName);
}
