// Stand-in for SAP JCo 3 (not SAP code): attributes of a logon; the SSO ticket is issued when the destination
// has jco.client.getsso2=1.
package com.sap.conn.jco;

public class JCoAttributes {
    private final String ssoTicket;

    JCoAttributes(String ssoTicket) {
        this.ssoTicket = ssoTicket;
    }

    public String getSSOTicket() {
        return ssoTicket;
    }
}
