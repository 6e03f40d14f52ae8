// Stand-in for SAP JCo 3 (not SAP code): a table; the field accessors work on the current row (setRow).
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.List;

public class JCoTable extends JCoRecord {
    private final List<Object[]> rows = new ArrayList<>();
    private int row = -1;

    JCoTable(JCoRecordMetaData meta) {
        super(meta);
    }

    public JCoRecordMetaData getRecordMetaData() {
        return (JCoRecordMetaData) meta;
    }

    public int getNumRows() {
        return rows.size();
    }

    public void setRow(int i) {
        row = i;
    }

    // Appends initial rows; the current row becomes the first appended one.
    public void appendRows(int n) {
        if (n <= 0) {
            return;
        }
        row = rows.size();
        for (int i = 0; i < n; i++) {
            rows.add(newRow());
        }
    }

    public void deleteAllRows() {
        rows.clear();
        row = -1;
    }

    // On a table, clear() deletes all rows.
    @Override
    public void clear() {
        deleteAllRows();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(meta.getName()).append('{');
        int keep = row;
        for (int i = 0; i < rows.size(); i++) {
            row = i;
            b.append(i == 0 ? "" : ", ").append(super.toString());
        }
        row = keep;
        return b.append('}').toString();
    }

    @Override
    Object[] values() {
        if (row < 0 || row >= rows.size()) {
            throw new IllegalStateException("Row " + row + " of table " + meta.getName() + " does not exist (" + rows.size() + " rows)");
        }
        return rows.get(row);
    }

    // Replaces the rows with copies of another table's rows (fields matched by name).
    void copyRows(JCoTable src) {
        deleteAllRows();
        int keep = src.row;
        for (int i = 0; i < src.rows.size(); i++) {
            src.row = i;
            appendRows(1);
            copyFields(src);
        }
        src.row = keep;
        row = rows.isEmpty() ? -1 : 0;
    }
}
