// Stand-in for SAP JCo 3 (not SAP code): the interface of a function module, from which functions are made.
package com.sap.conn.jco;

public class JCoFunctionTemplate {
    private final String name;
    final JCoListMetaData imports;
    final JCoListMetaData exports;
    final JCoListMetaData changing;
    final JCoListMetaData tables;
    final AbapException[] exceptions;

    JCoFunctionTemplate(String name, JCoListMetaData imports, JCoListMetaData exports, JCoListMetaData changing,
            JCoListMetaData tables, AbapException[] exceptions) {
        this.name = name;
        this.imports = imports;
        this.exports = exports;
        this.changing = changing;
        this.tables = tables;
        this.exceptions = exceptions == null ? new AbapException[0] : exceptions.clone();
    }

    public String getName() {
        return name;
    }
}
