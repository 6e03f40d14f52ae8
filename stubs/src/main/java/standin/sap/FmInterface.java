// Stand-in SAP system (not SAP code): the interface of a function module. Parameter types are written as
// "CHAR 255", "DEC 15 2", "INT4" (DDIC type, length, decimals), a DDIC structure name ("BAPIRET2"), or
// "TABLE OF <structure>"; TABLES parameters name their structure.
package standin.sap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FmInterface {
    private final String name;
    private final String text;
    private final List<FmParam> params = new ArrayList<>();
    private final List<String> exceptions = new ArrayList<>();

    public FmInterface(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public FmInterface importing(String name, String type, boolean optional, String text) {
        return add('I', name, type, optional, text);
    }

    public FmInterface exporting(String name, String type, String text) {
        return add('E', name, type, false, text);
    }

    public FmInterface changing(String name, String type, boolean optional, String text) {
        return add('C', name, type, optional, text);
    }

    public FmInterface tables(String name, String structure, boolean optional, String text) {
        return add('T', name, "TABLE OF " + structure, optional, text);
    }

    public FmInterface raising(String... keys) {
        Collections.addAll(exceptions, keys);
        return this;
    }

    public String name() {
        return name;
    }

    public String text() {
        return text;
    }

    public List<FmParam> params() {
        return Collections.unmodifiableList(params);
    }

    public List<String> exceptions() {
        return Collections.unmodifiableList(exceptions);
    }

    public FmParam param(String name) {
        for (FmParam p : params) {
            if (p.name().equals(name)) {
                return p;
            }
        }
        return null;
    }

    private FmInterface add(char kind, String name, String type, boolean optional, String text) {
        if (param(name) != null) {
            throw new IllegalArgumentException("Duplicate parameter " + name + " in " + this.name);
        }
        String[] t = type.trim().split("\\s+");
        if (t.length == 3 && t[0].equals("TABLE") && t[1].equals("OF")) {
            params.add(new FmParam(kind, name, null, t[2], true, optional, text));
        } else if (kind == 'T') {
            throw new IllegalArgumentException("TABLES parameter " + name + " needs a structure");
        } else if (DdicField.isDataType(t[0])) {
            int length = t.length > 1 ? Integer.parseInt(t[1]) : DdicField.defaultLength(t[0]);
            int decimals = t.length > 2 ? Integer.parseInt(t[2]) : 0;
            params.add(new FmParam(kind, name, new DdicField(name, t[0], length, decimals, false, text), null,
                    false, optional, text));
        } else {
            params.add(new FmParam(kind, name, null, t[0], false, optional, text));
        }
        return this;
    }
}
