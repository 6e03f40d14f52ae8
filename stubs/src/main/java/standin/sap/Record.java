// Stand-in SAP system (not SAP code): one row of a DDIC structure, its values kept in SAP's internal text form.
package standin.sap;

import java.math.BigDecimal;

public final class Record {
    private final DdicStructure type;
    private final String[] values;

    Record(DdicStructure type) {
        this.type = type;
        this.values = new String[type.fields().size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = type.fields().get(i).normalize(null);
        }
    }

    public DdicStructure type() {
        return type;
    }

    public String get(int i) {
        return values[i];
    }

    public String get(String field) {
        return values[index(field)];
    }

    public int getInt(String field) {
        return getDecimal(field).intValue();
    }

    public BigDecimal getDecimal(String field) {
        String v = get(field).trim();
        return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    // Sets a field; the value (text in internal or external form, a Number, or byte[] for RAW) is normalized.
    public Record set(String field, Object value) {
        return set(index(field), value);
    }

    public Record set(int i, Object value) {
        values[i] = type.fields().get(i).normalize(text(value));
        return this;
    }

    public Record copy() {
        Record r = new Record(type);
        System.arraycopy(values, 0, r.values, 0, values.length);
        return r;
    }

    @Override
    public String toString() {
        return type.name() + "[" + String.join("|", values) + "]";
    }

    static String text(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[] b) {
            return RfcType.hex(b);
        }
        if (value instanceof BigDecimal d) {
            return d.toPlainString();
        }
        return value.toString();
    }

    private int index(String field) {
        int i = type.indexOf(field);
        if (i < 0) {
            throw new IllegalArgumentException("Field " + field + " is not in structure " + type.name());
        }
        return i;
    }
}
