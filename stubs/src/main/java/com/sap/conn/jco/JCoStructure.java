// Stand-in for SAP JCo 3 (not SAP code): a structure value.
package com.sap.conn.jco;

public class JCoStructure extends JCoRecord {
    private final Object[] row;

    JCoStructure(JCoRecordMetaData meta) {
        super(meta);
        row = newRow();
    }

    public JCoRecordMetaData getRecordMetaData() {
        return (JCoRecordMetaData) meta;
    }

    @Override
    Object[] values() {
        return row;
    }
}
