// Stand-in for SAP JCo 3 (not SAP code): metadata of a structure or table row.
package com.sap.conn.jco;

public class JCoRecordMetaData extends JCoMetaData {
    JCoRecordMetaData(String name) {
        super(name);
    }

    // Bytes of one record, 1 byte per character.
    public int getRecordLength() {
        int end = 0;
        int sum = 0;
        for (int i = 0; i < getFieldCount(); i++) {
            Field f = field(i);
            end = Math.max(end, f.offset() + f.length());
            sum += f.length();
        }
        return Math.max(end, sum);
    }

    // An elementary field; length / offset for 1 byte per character, ucLength / ucOffset for 2. The extended
    // metadata and the last argument are not kept.
    public void add(String name, int type, int length, int offset, int ucLength, int ucOffset, int decimals,
            String description, Object extendedMetaData, String unused) {
        addField(new Field(name, type, length, offset, ucLength, ucOffset, decimals, null, description, 0, null));
    }
}
