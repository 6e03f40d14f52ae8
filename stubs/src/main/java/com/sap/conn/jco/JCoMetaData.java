// Stand-in for SAP JCo 3 (not SAP code): field descriptions of a parameter list or a record (structure / table row).
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.List;

public abstract class JCoMetaData {
    record Field(String name, int type, int length, int offset, int ucLength, int ucOffset, int decimals,
            String defaultValue, String description, int flags, JCoRecordMetaData record) {
    }

    private final String name;
    private final List<Field> fields = new ArrayList<>();
    private volatile boolean locked;

    JCoMetaData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getFieldCount() {
        return fields.size();
    }

    public String getName(int i) {
        return field(i).name();
    }

    public String getDescription(int i) {
        return field(i).description();
    }

    public int getDecimals(int i) {
        return field(i).decimals();
    }

    // Bytes of the field (1 byte per character); for a structure or table, its record length.
    public int getLength(int i) {
        Field f = field(i);
        return f.record() != null ? f.record().getRecordLength() : f.length();
    }

    public int getType(int i) {
        return field(i).type();
    }

    // The structure name of a structure or table field, else null.
    public String getRecordTypeName(int i) {
        Field f = field(i);
        return f.record() != null ? f.record().getName() : null;
    }

    public JCoRecordMetaData getRecordMetaData(int i) {
        return field(i).record();
    }

    public void lock() {
        locked = true;
    }

    Field field(int i) {
        if (i < 0 || i >= fields.size()) {
            throw new IndexOutOfBoundsException("Field index " + i + " out of range in " + name);
        }
        return fields.get(i);
    }

    int indexOf(String fieldName) {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).name().equals(fieldName)) {
                return i;
            }
        }
        return -1;
    }

    static boolean isTable(int type) {
        return type == 99 || type == 5;
    }

    void addField(Field f) {
        if (locked) {
            throw new IllegalStateException("Metadata " + name + " is locked");
        }
        if (indexOf(f.name()) >= 0) {
            throw new IllegalArgumentException("Field " + f.name() + " already exists in " + name);
        }
        if ((f.type() == 17 || isTable(f.type())) && f.record() == null) {
            throw new IllegalArgumentException("Field " + f.name() + " of type " + f.type() + " needs record metadata");
        }
        fields.add(f);
    }
}
