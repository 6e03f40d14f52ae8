package CyvaRix;

// Hands pushed items to a ReaderHandler; without one they are dropped.
public class ReaderAdapter implements Callback {
    private final ReaderHandler handler;

    public ReaderAdapter(ReaderHandler handler) {
        this.handler = handler;
    }

    @Override
    public void handle(ExecutionContext context, ItemData item) throws ConversionException {
        if (handler != null) {
            handler.fetchPage(new ItemWrapper(item));
        }
    }
}
