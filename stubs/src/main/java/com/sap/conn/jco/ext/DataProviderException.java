// Stand-in for SAP JCo 3 (not SAP code): an error of a data provider, with its reason.
package com.sap.conn.jco.ext;

public class DataProviderException extends RuntimeException {
    public enum Reason { SECURITY_ERROR }

    private final Reason reason;

    public DataProviderException(Reason reason, String message, Throwable cause) {
        super(message, cause);
        this.reason = reason;
    }

    @Override
    public String toString() {
        return getClass().getName() + " (" + reason + "): " + getMessage();
    }
}
