package CyvaRix;

// PUSHIDOC: sends an IDoc, given as a file (FileName) or as text (Content), flat or XML, to SAP. The IDoc is read
// against its IDoc type (IDocType) and sent by tRFC (TransferMode=Async, IDOC_INBOUND_ASYNCHRONOUS) or
// synchronously (TransferMode=Sync, IDOC_INBOUND_SINGLE). One item is pushed; with Sync it holds the number SAP
// gave the IDoc (IDocNumber).
public class SapIdocPusher extends SapConnectionProvider implements Operation {

    @Override
    public String getLangMap() {
        return "";
    }

    @Override
    public void execute(FunctionArguments args) throws ConversionException {
        RequestUtil.requireValue(args, "IDocType");
        String fileName = args.getValue("FileName");
        String content = args.getValue("Content");
        if (StringUtil.isEmpty(fileName) && StringUtil.isEmpty(content)) {
            throw ExceptionWrapper.create("A value for [FileName] or [Content] must be specified!");
        }
        int transferMode = transferMode(args.getValue("TransferMode"));

        SapConnectionSetup.applyConnectionParams(args.getParameters(), (Connection2) args.getObject("connection"));
        IdocParser idoc = (IdocParser) createClient(args, ClientType.IDOC_CLIENT, this);
        try {
            idoc.setDocType(args.getValue("IDocType"), "");
            idoc.setImportFormat(2); // flat file or XML, told by the first character
            if (!StringUtil.isEmpty(fileName)) {
                idoc.setInputFileName(fileName);
            } else {
                idoc.setInputData(content);
            }
            idoc.parse();
            idoc.setTransferMode(transferMode);
            idoc.send();
        } catch (ServiceException e) {
            if (errored && !StringUtil.isEmpty(args.getValue("RFCUrl"))) {
                throw ExceptionWrapper.create("ERROR: {0}. Message: {1}", errorCode, errorMessage);
            }
            throw new CommandException(StringUtil.describeError(e));
        } finally {
            // The IDoc client is never a transaction's client.
            idoc.disconnect();
        }

        if (transferMode == 1) {
            args.setOutput("IDocNumber", idoc.getControl().getDocnum());
        }
        args.commitRow();
    }

    // Async (the default) is IdocDocument's transfer mode 0, Sync is 1.
    private static int transferMode(String value) throws ConversionException {
        if (StringUtil.isEmpty(value) || StringUtil.equalsIgnoreCase(value, "Async")) {
            return 0;
        }
        if (StringUtil.equalsIgnoreCase(value, "Sync")) {
            return 1;
        }
        throw ExceptionWrapper.create("The TransferMode {0} is invalid. Valid values are Async or Sync.", value);
    }
}
