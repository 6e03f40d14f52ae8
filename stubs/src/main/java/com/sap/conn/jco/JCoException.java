// Stand-in for SAP JCo 3 (not SAP code): a checked error with a group (a JCO_ERROR_* number) and a key.
// getMessage() is the message text; toString() reads "(103) JCO_ERROR_LOGON_FAILURE: <message>".
package com.sap.conn.jco;

public class JCoException extends Exception {
    public static final int JCO_ERROR_LOGON_FAILURE = 103;
    public static final int JCO_ERROR_SYSTEM_FAILURE = 104;
    public static final int JCO_ERROR_RESOURCE = 106;
    public static final int JCO_ERROR_ILLEGAL_TID = 111;
    public static final int JCO_ERROR_ABAP_EXCEPTION = 123;

    private final int group;
    private final String key;

    public JCoException(int group, String key, String message) {
        super(message);
        this.group = group;
        this.key = key;
    }

    public int getGroup() {
        return group;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        String name = switch (group) {
            case JCO_ERROR_LOGON_FAILURE -> "JCO_ERROR_LOGON_FAILURE";
            case JCO_ERROR_SYSTEM_FAILURE -> "JCO_ERROR_SYSTEM_FAILURE";
            case JCO_ERROR_RESOURCE -> "JCO_ERROR_RESOURCE";
            case JCO_ERROR_ILLEGAL_TID -> "JCO_ERROR_ILLEGAL_TID";
            case JCO_ERROR_ABAP_EXCEPTION -> "JCO_ERROR_ABAP_EXCEPTION";
            default -> "JCO_ERROR";
        };
        return getClass().getName() + ": (" + group + ") " + name + ": " + getMessage();
    }
}
