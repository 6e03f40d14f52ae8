// Stand-in for SAP JCo 3 (not SAP code): metadata of a parameter list. Flags: 2 import, 4 export, 6 changing,
// 8 tables, plus 1 for an optional parameter.
package com.sap.conn.jco;

public class JCoListMetaData extends JCoMetaData {
    static final int OPTIONAL = 1;

    JCoListMetaData(String name) {
        super(name);
    }

    public boolean isOptional(int i) {
        return (field(i).flags() & OPTIONAL) != 0;
    }

    // A structure (17) or table (99) parameter.
    public void add(String name, int type, JCoRecordMetaData record, int flags) {
        add(name, type, record, flags, null);
    }

    void add(String name, int type, JCoRecordMetaData record, int flags, String description) {
        if (type != 17 && !isTable(type)) {
            throw new IllegalArgumentException("Parameter " + name + ": type " + type + " is not a structure or table");
        }
        addField(new Field(name, type, record.getRecordLength(), 0, record.getRecordLength(), 0, 0, null, description, flags, record));
    }

    // An elementary parameter; length and ucLength in bytes for 1 and 2 bytes per character. The extended
    // metadata and the last argument are not kept.
    public void add(String name, int type, int length, int ucLength, int decimals, String defaultValue,
            String description, int flags, Object extendedMetaData, String unused) {
        addField(new Field(name, type, length, 0, ucLength, 0, decimals, defaultValue, description, flags, null));
    }
}
