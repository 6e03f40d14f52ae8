// Stand-in for SAP JCo 3 (not SAP code): an ABAP exception of a function module, by its key.
package com.sap.conn.jco;

public class AbapException extends JCoException {
    public AbapException(String key) {
        this(key, key);
    }

    public AbapException(String key, String message) {
        super(JCO_ERROR_ABAP_EXCEPTION, key, message);
    }
}
