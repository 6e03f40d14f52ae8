// Stand-in SAP system (not SAP code): one call of a function module: who calls, and the value of every
// parameter (elementary values in SAP's internal text form, structures as Records, tables as Record lists).
package standin.sap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FmCall {
    private final SapSystem sap;
    private final FmInterface signature;
    private final SapSystem.Logon logon;
    private final SapSession session;
    private final Map<String, Object> values = new LinkedHashMap<>();

    FmCall(SapSystem sap, FmInterface signature, SapSystem.Logon logon) {
        this(sap, signature, logon, new SapSession(sap, true));
    }

    FmCall(SapSystem sap, FmInterface signature, SapSystem.Logon logon, SapSession session) {
        this.sap = sap;
        this.signature = signature;
        this.logon = logon;
        this.session = session;
        for (FmParam p : signature.params()) {
            if (p.isElementary()) {
                values.put(p.name(), p.type().normalize(null));
            } else if (p.table()) {
                values.put(p.name(), new ArrayList<Record>());
            } else {
                values.put(p.name(), sap.structure(p.structure()).newRecord());
            }
        }
    }

    public SapSystem sap() {
        return sap;
    }

    public FmInterface signature() {
        return signature;
    }

    public SapSystem.Logon logon() {
        return logon;
    }

    public String client() {
        return logon.client();
    }

    // The session the call runs in: its unit of work collects the changes that wait for a commit.
    public SapSession session() {
        return session;
    }

    // The value of an elementary parameter.
    public String get(String param) {
        elementary(param);
        return (String) values.get(param);
    }

    public int getInt(String param) {
        String v = get(param).trim();
        return v.isEmpty() ? 0 : new java.math.BigDecimal(v).intValue();
    }

    // Sets an elementary parameter; the value is normalized to the parameter's type.
    public FmCall set(String param, Object value) {
        values.put(param, elementary(param).type().normalize(Record.text(value)));
        return this;
    }

    public Record structure(String param) {
        FmParam p = param(param);
        if (p.isElementary() || p.table()) {
            throw new IllegalArgumentException("Parameter " + param + " is not a structure");
        }
        return (Record) values.get(param);
    }

    @SuppressWarnings("unchecked")
    public List<Record> table(String param) {
        if (!param(param).table()) {
            throw new IllegalArgumentException("Parameter " + param + " is not a table");
        }
        return (List<Record>) values.get(param);
    }

    // Appends an initial row to a table parameter and returns it.
    public Record appendRow(String table) {
        Record r = sap.structure(param(table).structure()).newRecord();
        table(table).add(r);
        return r;
    }

    public FmParam param(String name) {
        FmParam p = signature.param(name);
        if (p == null) {
            throw new IllegalArgumentException("Function module " + signature.name() + " has no parameter " + name);
        }
        return p;
    }

    private FmParam elementary(String name) {
        FmParam p = param(name);
        if (!p.isElementary()) {
            throw new IllegalArgumentException("Parameter " + name + " is not elementary");
        }
        return p;
    }
}
