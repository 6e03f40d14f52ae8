package CyvaRix;

// Collects the items of a run, one at a time or all at once.
public interface BatchListener {
    void collect(FunctionArguments args) throws ConversionException;

    void collectAll(java.util.ArrayList<RfcIterator> items) throws ConversionException;
}
