// Stand-in for SAP JCo 3 (not SAP code): factory methods and middleware properties.
package com.sap.conn.jco;

import java.util.Properties;

public final class JCo {
    // Kept only; nothing in-process waits on a network.
    private static final Properties MIDDLEWARE = new Properties();

    private JCo() {
    }

    public static void setMiddlewareProperty(String key, String value) {
        MIDDLEWARE.setProperty(key, value);
    }

    public static JCoRecordMetaData createRecordMetaData(String name) {
        return new JCoRecordMetaData(name);
    }

    public static JCoListMetaData createListMetaData(String name) {
        return new JCoListMetaData(name);
    }

    // Any list may be null (no such parameters).
    public static JCoFunctionTemplate createFunctionTemplate(String name, JCoListMetaData imports, JCoListMetaData exports,
            JCoListMetaData changing, JCoListMetaData tables, AbapException[] exceptions) {
        return new JCoFunctionTemplate(name, imports, exports, changing, tables, exceptions);
    }

    public static JCoCustomRepository createCustomRepository(String name) {
        return new JCoCustomRepository(name);
    }
}
