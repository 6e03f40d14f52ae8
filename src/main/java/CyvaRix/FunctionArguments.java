package CyvaRix;

// What an operation is run with: its arguments (getValue, getParameters), the item it pushes
// (setOutput, getOutput, commitRow), the variables of the run, and calls of other operations.
public interface FunctionArguments {
    void call(String name) throws ConversionException;

    void call(Operation op) throws ConversionException;

    void call(Operation op, RfcIterator input) throws ConversionException;

    void execute(Operation op, RfcIterator input, ReaderHandler callback) throws ConversionException;

    void call(String name, RfcIterator input, ReaderHandler callback, RfcIterator output, RfcIterator aux) throws ConversionException;

    void removeValue(String name) throws ConversionException;

    RfcIterator createItem();

    RfcIterator[] query(String operationName, RfcIterator input) throws ConversionException;

    RfcIterator[] query(String operationName, RfcIterator input, RfcIterator aux) throws ConversionException;

    RfcIterator[] query(Operation operation, RfcIterator input) throws ConversionException;

    String getValue(String name) throws ConversionException;

    String getValueAt(String name, int index) throws ConversionException;

    int count(String name) throws ConversionException;

    RfcIterator getParameters();

    RfcIterator getAux();

    RfcIterator getOutput();

    void commitRow() throws ConversionException;

    void addParameter(String title, String description) throws ConversionException;

    void setOutput(String name, String value) throws ConversionException;

    Object getObject(String name);

    Object resolveVariable(String name) throws ConversionException;

    void setVariable(String name, Object value) throws ConversionException;

    RfcResultSet openCursor(Operation op, RfcIterator input) throws ConversionException;

    String getConnectionString();
}
