package CyvaRix;

// Told when a streamed batch of rows has been pushed.
public interface PagingListener {
    void checkPaging() throws ConversionException;
}
