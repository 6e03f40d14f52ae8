package CyvaRix;

// LISTPROCEDURES: the function modules of the SAP system, one pushed row per module with its short text,
// read from TFTIT in the logon language as ProcedureSchemaWriter reads a module's text. The argument
// ProcedureName narrows the list to a name, or to a pattern with % (or *) as wildcard.
public class SapProcedureLister extends TableReadBase implements ReaderHandler, Operation {
    @Override
    public String getLangMap() {
        return "";
    }

    @Override
    public void execute(FunctionArguments args) throws ConversionException {
        configure(args);
        StringBuilder query = new StringBuilder();
        query.append("SPRAS = '").append(getLanguageCode()).append("'");
        String name = args.getValue("ProcedureName");
        if (!StringUtil.isEmpty(name)) {
            String pattern = escapeQuotes(name.trim().toUpperCase().replace('*', '%'));
            query.append(" AND FUNCNAME ").append(pattern.contains("%") ? "LIKE" : "=").append(" '").append(pattern).append("'");
        }
        params.set("Query", query.toString());
        params.set("Table", "TFTIT");
        params.set("Cols", "FUNCNAME, STEXT");
        context.execute(newReader(), params, this);
    }

    @Override
    public void fetchPage(RfcIterator row) throws ConversionException {
        String name = row.getValue("FUNCNAME");
        if (StringUtil.isBlank(name)) {
            return;
        }
        String text = row.getValue("STEXT");
        context.setOutput("ProcedureName", name.trim());
        context.setOutput("Description", text == null ? "" : text.trim());
        context.setOutput("BaseCatalogName", connection.getCatalog());
        context.setOutput("BaseSchemaName", connection.getSchema());
        context.commitRow();
    }
}
