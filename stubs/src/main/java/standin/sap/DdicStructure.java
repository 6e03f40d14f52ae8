// Stand-in SAP system (not SAP code): a DDIC structure or transparent table with its fields, and for a table
// its rows (of all clients: a client-dependent table has MANDT, type CLNT, first).
package standin.sap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public final class DdicStructure {
    private final String name;
    private final String text;
    private final boolean table;
    private final List<DdicField> fields = new ArrayList<>();
    private final List<Record> rows = new ArrayList<>();

    public DdicStructure(String name, String text, boolean table) {
        this.name = name;
        this.text = text;
        this.table = table;
    }

    public String name() {
        return name;
    }

    public String text() {
        return text;
    }

    public boolean isTable() {
        return table;
    }

    public List<DdicField> fields() {
        return Collections.unmodifiableList(fields);
    }

    public List<Record> rows() {
        return Collections.unmodifiableList(rows);
    }

    public int indexOf(String field) {
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).name().equals(field)) {
                return i;
            }
        }
        return -1;
    }

    public DdicField field(String field) {
        int i = indexOf(field);
        if (i < 0) {
            throw new IllegalArgumentException("Field " + field + " is not in structure " + name);
        }
        return fields.get(i);
    }

    // Field offsets with bpc bytes per character, each field aligned as ABAP aligns it.
    public int[] offsets(int bpc) {
        int[] off = new int[fields.size()];
        int pos = 0;
        for (int i = 0; i < off.length; i++) {
            DdicField f = fields.get(i);
            pos = align(pos, RfcType.alignment(f.rfcType(), bpc));
            off[i] = pos;
            pos += f.byteLength(bpc);
        }
        return off;
    }

    public int length(int bpc) {
        int pos = 0;
        int maxAlign = 1;
        for (DdicField f : fields) {
            int a = RfcType.alignment(f.rfcType(), bpc);
            maxAlign = Math.max(maxAlign, a);
            pos = align(pos, a) + f.byteLength(bpc);
        }
        return align(pos, maxAlign);
    }

    // Flat: no STRING / XSTRING fields.
    public boolean isFlat() {
        return fields.stream().noneMatch(f -> f.rfcType() == RfcType.STRING || f.rfcType() == RfcType.XSTRING);
    }

    public Record newRecord() {
        return new Record(this);
    }

    void addField(DdicField field) {
        if (indexOf(field.name()) >= 0) {
            throw new IllegalArgumentException("Duplicate field " + field.name() + " in " + name);
        }
        fields.add(field);
    }

    void addRow(Record row) {
        rows.add(row);
    }

    int removeRows(Predicate<Record> which) {
        int before = rows.size();
        rows.removeIf(which);
        return before - rows.size();
    }

    // Puts row in the place of each row that matches; returns how many did.
    int replaceRows(Predicate<Record> which, Record row) {
        int n = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (which.test(rows.get(i))) {
                rows.set(i, row);
                n++;
            }
        }
        return n;
    }

    private static int align(int pos, int a) {
        return (pos + a - 1) / a * a;
    }
}
