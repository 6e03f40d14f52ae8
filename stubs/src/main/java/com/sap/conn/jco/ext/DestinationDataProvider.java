// Stand-in for SAP JCo 3 (not SAP code): the program's source of destination properties (jco.client.*).
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface DestinationDataProvider {
    // The properties of a destination, or null if the provider does not know it.
    Properties getDestinationProperties(String destinationName);

    boolean supportsEvents();

    void setDestinationDataEventListener(DestinationDataEventListener listener);
}
