// Stand-in for SAP JCo 3 (not SAP code): typed fields by index. Elementary values are kept in SAP's internal
// text form (standin.sap.RfcType) and converted by the getters and setters; DATE reads as yyyy-MM-dd, TIME as
// HH:mm:ss, RAW / XSTRING as bytes (hex text in getString).
package com.sap.conn.jco;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import standin.sap.RfcType;

public abstract class JCoRecord {
    final JCoMetaData meta;

    JCoRecord(JCoMetaData meta) {
        this.meta = meta;
    }

    public JCoMetaData getMetaData() {
        return meta;
    }

    // The values of the current row.
    abstract Object[] values();

    Object[] newRow() {
        Object[] row = new Object[meta.getFieldCount()];
        for (int i = 0; i < row.length; i++) {
            row[i] = initial(i);
        }
        return row;
    }

    private Object initial(int i) {
        JCoMetaData.Field f = meta.field(i);
        if (f.type() == 17) {
            return new JCoStructure(f.record());
        }
        if (JCoMetaData.isTable(f.type())) {
            return new JCoTable(f.record());
        }
        return RfcType.normalize(f.type(), f.length(), f.decimals(), null);
    }

    public String getString(int i) {
        Object v = values()[i];
        return v instanceof String s ? RfcType.external(meta.getType(i), s) : v.toString();
    }

    public int getInt(int i) {
        return number(i).intValue();
    }

    public short getShort(int i) {
        return number(i).shortValue();
    }

    public long getLong(int i) {
        return number(i).longValue();
    }

    public double getDouble(int i) {
        if (meta.getType(i) == RfcType.FLOAT) {
            return Double.parseDouble(elementary(i));
        }
        return number(i).doubleValue();
    }

    public BigDecimal getBigDecimal(int i) {
        return number(i);
    }

    // RAW / XSTRING as their bytes; other elementary fields as the UTF-8 bytes of getString.
    public byte[] getByteArray(int i) {
        int type = meta.getType(i);
        String v = elementary(i);
        if (type == RfcType.BYTE || type == RfcType.XSTRING) {
            return RfcType.bytes(v);
        }
        return RfcType.external(type, v).getBytes(StandardCharsets.UTF_8);
    }

    public JCoTable getTable(int i) {
        if (values()[i] instanceof JCoTable t) {
            return t;
        }
        throw conversion(i, "is not a table");
    }

    public JCoTable getTable(String name) {
        return getTable(index(name));
    }

    public JCoStructure getStructure(int i) {
        if (values()[i] instanceof JCoStructure s) {
            return s;
        }
        throw conversion(i, "is not a structure");
    }

    // The characters of the field; CHAR is padded with blanks to its length.
    public char[] getCharArray(String name) {
        int i = index(name);
        String s = getString(i);
        int len = meta.field(i).length();
        if (meta.getType(i) == RfcType.CHAR && s.length() < len) {
            s = s + " ".repeat(len - s.length());
        }
        return s.toCharArray();
    }

    public void setValue(int i, String value) {
        set(i, value);
    }

    public void setValue(int i, short value) {
        set(i, Short.toString(value));
    }

    public void setValue(int i, int value) {
        set(i, Integer.toString(value));
    }

    public void setValue(int i, long value) {
        set(i, Long.toString(value));
    }

    public void setValue(int i, double value) {
        set(i, Double.toString(value));
    }

    public void setValue(int i, BigDecimal value) {
        set(i, value == null ? null : value.toPlainString());
    }

    // RAW / XSTRING take the bytes; other fields the bytes as UTF-8 text.
    public void setValue(int i, byte[] value) {
        int type = meta.getType(i);
        if (value == null) {
            set(i, null);
        } else if (type == RfcType.BYTE || type == RfcType.XSTRING) {
            set(i, RfcType.hex(value));
        } else {
            set(i, new String(value, StandardCharsets.UTF_8));
        }
    }

    // Also takes a JCoStructure or JCoTable for a structure or table field (its fields are copied by name).
    public void setValue(int i, Object value) {
        if (value == null || value instanceof String) {
            set(i, (String) value);
        } else if (value instanceof byte[] b) {
            setValue(i, b);
        } else if (value instanceof BigDecimal d) {
            setValue(i, d);
        } else if (value instanceof Number n) {
            set(i, n.toString());
        } else if (value instanceof char[] c) {
            set(i, new String(c));
        } else if (value instanceof JCoTable t) {
            JCoTable target = getTable(i);
            if (target != t) {
                target.copyRows(t);
            }
        } else if (value instanceof JCoStructure s) {
            JCoStructure target = getStructure(i);
            if (target != s) {
                target.copyFields(s);
            }
        } else {
            set(i, value.toString());
        }
    }

    public void setValue(String name, String value) {
        set(index(name), value);
    }

    // Sets every field to its initial value.
    public void clear() {
        Object[] row = values();
        Object[] fresh = newRow();
        System.arraycopy(fresh, 0, row, 0, row.length);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(meta.getName()).append('[');
        for (int i = 0; i < meta.getFieldCount(); i++) {
            b.append(i == 0 ? "" : ", ").append(meta.getName(i)).append('=').append(getString(i));
        }
        return b.append(']').toString();
    }

    // Copies the fields of another record that have the same names.
    void copyFields(JCoRecord src) {
        for (int i = 0; i < meta.getFieldCount(); i++) {
            int k = src.meta.indexOf(meta.getName(i));
            if (k >= 0) {
                Object v = src.values()[k];
                if (v instanceof JCoRecord) {
                    setValue(i, v);
                } else {
                    set(i, src.getString(k));
                }
            }
        }
    }

    int index(String name) {
        int i = meta.indexOf(name);
        if (i < 0) {
            throw new IllegalArgumentException("Field " + name + " not a member of " + meta.getName());
        }
        return i;
    }

    private void set(int i, String value) {
        JCoMetaData.Field f = meta.field(i);
        if (f.type() == 17 || JCoMetaData.isTable(f.type())) {
            throw conversion(i, "is a structure or table, not a single value");
        }
        try {
            values()[i] = RfcType.normalize(f.type(), f.length(), f.decimals(), value);
        } catch (IllegalArgumentException e) {
            throw conversion(i, e.getMessage());
        }
    }

    private String elementary(int i) {
        if (values()[i] instanceof String s) {
            return s;
        }
        throw conversion(i, "is a structure or table, not a single value");
    }

    private BigDecimal number(int i) {
        int type = meta.getType(i);
        String v = elementary(i).trim();
        if (type == RfcType.BYTE || type == RfcType.XSTRING) {
            throw conversion(i, "is binary, not a number");
        }
        try {
            return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
        } catch (NumberFormatException e) {
            throw conversion(i, "value '" + v + "' is not a number");
        }
    }

    private IllegalArgumentException conversion(int i, String why) {
        return new IllegalArgumentException("Cannot convert field " + meta.getName(i) + " of " + meta.getName() + ": " + why);
    }
}
