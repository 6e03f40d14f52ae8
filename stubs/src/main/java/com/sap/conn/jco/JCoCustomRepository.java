// Stand-in for SAP JCo 3 (not SAP code): a repository filled by the program.
package com.sap.conn.jco;

public class JCoCustomRepository extends JCoRepository {
    JCoCustomRepository(String name) {
        super(name, null);
    }

    public void addFunctionTemplateToCache(JCoFunctionTemplate template) {
        cache.put(template.getName().toUpperCase(), template);
    }
}
