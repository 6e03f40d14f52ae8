// Stand-in for SAP JCo 3 (not SAP code): a named connection to the in-process SAP system (standin.sap). Its
// jco.client.* properties are read from the registered DestinationDataProvider on every use; each use
// checks the logon (client, user / alias_user, passwd, or a mysapsso2 ticket).
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.rt.RuntimeEnvironment;

import standin.sap.SapSession;
import standin.sap.SapSystem;

public class JCoDestination {
    private final String name;
    final String scope;
    private final JCoRepository repository;
    // Open JCoContext sessions: session reference -> begin count, and the SAP session each one holds.
    final Map<Object, Integer> contexts = new HashMap<>();
    final Map<Object, SapSession> sessions = new HashMap<>();

    JCoDestination(String name, String scope) {
        this.name = name;
        this.scope = scope;
        this.repository = new JCoRepository(name, this);
    }

    // Logs on and calls RFC_PING.
    public void ping() throws JCoException {
        new JCoFunction(SapBackend.template("RFC_PING")).execute(this);
    }

    public JCoRepository getRepository() throws JCoException {
        SapBackend.logon(this);
        return repository;
    }

    public JCoAttributes getAttributes() throws JCoException {
        SapSystem.Logon logon = SapBackend.logon(this);
        String ticket = "1".equals(properties().getProperty("jco.client.getsso2")) ? SapBackend.sap().issueTicket(logon) : null;
        return new JCoAttributes(ticket);
    }

    public String createTID() throws JCoException {
        SapBackend.logon(this);
        return SapBackend.sap().createTid();
    }

    public void confirmTID(String tid) throws JCoException {
        SapBackend.logon(this);
        SapBackend.sap().confirmTid(tid);
    }

    String name() {
        return name;
    }

    Properties properties() throws JCoException {
        DestinationDataProvider provider = RuntimeEnvironment.getInstance().getDestinationDataProvider();
        Properties p = provider == null ? null : provider.getDestinationProperties(name);
        if (p == null) {
            throw new JCoException(JCoException.JCO_ERROR_RESOURCE, "JCO_ERROR_RESOURCE", "Destination " + name + " does not exist");
        }
        return p;
    }

    @Override
    public String toString() {
        return "JCoDestination " + name;
    }
}
