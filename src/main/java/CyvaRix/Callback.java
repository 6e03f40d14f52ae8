package CyvaRix;

// Where an operation's pushed items go.
public interface Callback {
    void handle(ExecutionContext context, ItemData item) throws ConversionException;
}
