// Stand-in for SAP JCo 3 (not SAP code): the import, export, changing or tables parameters of a function;
// getMetaData() is a JCoListMetaData.
package com.sap.conn.jco;

public class JCoParameterList extends JCoRecord {
    private final Object[] row;

    JCoParameterList(JCoListMetaData meta) {
        super(meta);
        row = newRow();
    }

    @Override
    Object[] values() {
        return row;
    }
}
