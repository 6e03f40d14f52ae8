package CyvaRix;

// An operation of the provider (RFCGETTABLE, LISTCOLUMNS, ...): created by name and run with its arguments.
public interface Operation {
    String getLangMap();

    void execute(FunctionArguments args) throws ConversionException;
}
