// Stand-in for SAP JCo 3 (not SAP code): a function module call with its parameter values. A parameter list
// is null when the function has no parameters of that kind.
package com.sap.conn.jco;

public class JCoFunction {
    private final JCoFunctionTemplate template;
    private final JCoParameterList imports;
    private final JCoParameterList exports;
    private final JCoParameterList changing;
    private final JCoParameterList tables;

    JCoFunction(JCoFunctionTemplate template) {
        this.template = template;
        imports = list(template.imports);
        exports = list(template.exports);
        changing = list(template.changing);
        tables = list(template.tables);
    }

    private static JCoParameterList list(JCoListMetaData meta) {
        return meta == null || meta.getFieldCount() == 0 ? null : new JCoParameterList(meta);
    }

    public String getName() {
        return template.getName();
    }

    public JCoParameterList getImportParameterList() {
        return imports;
    }

    public JCoParameterList getExportParameterList() {
        return exports;
    }

    public JCoParameterList getChangingParameterList() {
        return changing;
    }

    public JCoParameterList getTableParameterList() {
        return tables;
    }

    // Runs the function module in the destination's SAP system.
    public void execute(JCoDestination destination) throws JCoException {
        SapBackend.execute(this, destination, null);
    }

    // Transactional RFC: runs once per TID (until confirmTID); no exports come back.
    public void execute(JCoDestination destination, String tid) throws JCoException {
        SapBackend.execute(this, destination, tid);
    }
}
