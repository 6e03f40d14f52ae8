package CyvaRix;

public class ReadTableCommand extends SapConnectionProvider implements ReaderHandler, ResultSink {
    private RfcIterator parameters;

    private FunctionArguments arguments;

    private boolean hasCallback = false;

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void open(FunctionArguments session) throws ConversionException {
        try {
            this.arguments = session;
            connect(this.arguments);
            this.parameters = this.arguments.getParameters();
            StringUtil.applySettings(this.arguments.getConnectionSettings(), this.parameters, false);
            Log.info("Charset=" + charset);
            this.hasCallback = false;
            setupReadFunction();
            checkStreamMode(parameters.getValue("ReadTableFunction"), TableReadBase.langCodeToChar(connection));
        } catch (ConversionException e) {
            throw e;
        } finally {
            if (!hasTransaction(connection))
                Log.flush();
        }
    }

    @Override
    public void processParameter(RfcIterator parameter) throws ConversionException {
        if (StringUtil.equalsIgnoreCase(parameter.getValue("ParamName"), "CALLBACK_FM") && StringUtil.equalsIgnoreCase(parameter.getValue("ParamType"), "REQUEST")) {
            this.hasCallback = true;
        } else if (StringUtil.equalsIgnoreCase(parameter.getValue("ParamName"), "USE_ET_DATA_4_RETURN")) {
            this.arguments.setProperty("SUPPORT_USE_ET_DATA_4_RETURN", "true");
            this.arguments.saveProperties();
        } else if (StringUtil.equalsIgnoreCase(parameter.getValue("ParamName"), "ORDER_BY")) {
            this.arguments.setProperty("SupportOrderBy", "true");
            this.arguments.saveProperties();
        } else if (StringUtil.equalsIgnoreCase(parameter.getValue("ParamName"), "GET_SORTED")) {
            this.arguments.setProperty("SUPPORT_GET_SORTED", "true");
            this.arguments.saveProperties();
        }
    }

    private void checkStreamMode(String functionName, boolean useSAPNames) throws ConversionException {
        if (useSAPNames && !this.hasCallback)
            throw ErrorFactory.create(new ErrorMessage("ReadMode=stream requires ReadTableFunction to name a stream read function with the CALLBACK_FM import parameter. The configured function '" + functionName + "' does not provide this parameter. Set ReadTableFunction to the installed stream read function or set ReadMode=default."));
    }

    private void setupReadFunction() throws ConversionException {
        this.parameters.setValue("Function", this.parameters.getValue("ReadTableFunction"));
        this.arguments.execute(new RfcMetadataHandler(), this.parameters, this);
    }
}
