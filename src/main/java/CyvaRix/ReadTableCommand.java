/*
 * Checks that the function named by the ReadTableFunction setting offers the import parameters the
 * driver needs, and reports optional features it finds. execute connects and loads the
 * connection-string settings. It then runs a metadata request for that function with this object
 * as the handler, and checks stream mode last. fetchPage inspects one parameter row at a time,
 * sets the shared hasCallback flag and writes output rows. The client is disconnected at the end
 * unless a transaction is open.
 */
package CyvaRix;

public class ReadTableCommand extends SapConnectionProvider implements ReaderHandler, Operation {
    private RfcIterator parameters;

    private FunctionArguments arguments;

    private boolean hasCallback = false;

    @Override
    public String getLangMap() {
        return null;
    }

    @Override
    public void execute(FunctionArguments session) throws ConversionException {
        try {
            this.arguments = session;
            connect(this.arguments);
            this.parameters = this.arguments.getParameters();
            StringUtil.loadParameters(this.arguments.getConnectionString(), this.parameters, false);
            logger.log(3, MessageKeys.SAP, "Charset=" + charset);
            // Reset before each metadata call so that a CALLBACK_FM seen on an earlier run does
            // not carry over.
            this.hasCallback = false;
            setupReadFunction();
            // This must follow setupReadFunction, because hasCallback is only set in fetchPage.
            checkStreamMode(parameters.getValue("ReadTableFunction"), TableReadBase.isStreamReadMode(connection));
        } catch (ConversionException e) {
            throw e;
        } finally {
            // Runs on failure too; an open transaction keeps the client connected.
            if (!hasTransaction(connection))
                client.disconnect();
        }
    }

    @Override
    public void fetchPage(RfcIterator parameter) throws ConversionException {
        // CALLBACK_FM only counts as a REQUEST parameter. Each of the other three names writes one
        // output row set to "true", and any other parameter is ignored.
        if (StringUtil.equalsIgnoreCase(parameter.getValue("ParamName"), "CALLBACK_FM") && StringUtil.equalsIgnoreCase(parameter.getValue("ParamType"), "REQUEST")) {
            this.hasCallback = true;
        } else if (StringUtil.equalsIgnoreCase(parameter.getValue("ParamName"), "USE_ET_DATA_4_RETURN")) {
            this.arguments.setOutput("SUPPORT_USE_ET_DATA_4_RETURN", "true");
            this.arguments.commitRow();
        } else if (StringUtil.equalsIgnoreCase(parameter.getValue("ParamName"), "ORDER_BY")) {
            this.arguments.setOutput("SupportOrderBy", "true");
            this.arguments.commitRow();
        } else if (StringUtil.equalsIgnoreCase(parameter.getValue("ParamName"), "GET_SORTED")) {
            this.arguments.setOutput("SUPPORT_GET_SORTED", "true");
            this.arguments.commitRow();
        }
    }

    private void checkStreamMode(String functionName, boolean useSAPNames) throws ConversionException {
        // Fails only in stream read mode when no CALLBACK_FM parameter was seen.
        if (useSAPNames && !this.hasCallback)
            throw ErrorFactory.create(new ErrorMessage("ReadMode=stream requires ReadTableFunction to name a stream read function with the CALLBACK_FM import parameter. The configured function '" + functionName + "' does not provide this parameter. Set ReadTableFunction to the installed stream read function or set ReadMode=default."));
    }

    private void setupReadFunction() throws ConversionException {
        // Copies ReadTableFunction into Function so that the metadata request describes that
        // function.
        this.parameters.set("Function", this.parameters.getValue("ReadTableFunction"));
        this.arguments.execute(new RfcMetadataHandler(), this.parameters, this);
    }
}
