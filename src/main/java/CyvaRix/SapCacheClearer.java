package CyvaRix;

// CLEARCACHE: drops the table and column metadata kept on the connection, so that the next metadata
// request reads SAP again.
public class SapCacheClearer implements Operation {
    @Override
    public String getLangMap() {
        return "";
    }

    @Override
    public void execute(FunctionArguments args) throws ConversionException {
        Connection2 connection = (Connection2) args.getObject("connection");
        PropertiesParser.clearCache(connection);
        args.setOutput("Success", "true");
        args.commitRow();
    }
}
