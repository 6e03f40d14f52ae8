package CyvaRix;

// The items of an operation that runs beside its caller, read one at a time.
public interface RfcResultSet {
    boolean hasNext() throws ConversionException;

    RfcIterator getRow();

    void emitRow(FunctionArguments args) throws ConversionException;

    void setTimeout(int seconds);

    void setBufferSize(int items);

    void setFetchMode(int mode);
}
