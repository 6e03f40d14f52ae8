package CyvaRix;

// COREOPS.CREATESCHEMA: the driver's CreateSchema procedure. Writes the schema file of the SAP table named by
// TableName (or table) through the table schema operation (CREATESCHEMA) and pushes its result.
public class CoreSchemaCreator implements Operation, ReaderHandler {
    private FunctionArguments args;

    @Override
    public String getLangMap() {
        return "";
    }

    @Override
    public void execute(FunctionArguments args) throws ConversionException {
        this.args = args;
        String table = StringUtil.defaultIfEmpty(args.getValue("TableName"), args.getValue("table"));
        if (StringUtil.isBlank(table)) {
            throw new ConversionException("The TableName argument is required.");
        }
        RfcIterator input = SapOperationExecutor.copyArguments(args, "TableName", "table");
        input.set("table", table.trim());
        args.call("sapadoCreateSchema", input, this, args.getOutput(), null);
    }

    @Override
    public void fetchPage(RfcIterator item) throws ConversionException {
        args.commitRow();
    }
}
