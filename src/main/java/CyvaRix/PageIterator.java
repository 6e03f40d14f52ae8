package CyvaRix;

// The rows of a procedure call still to be read, kept in the state store between pages (rows@next).
public class PageIterator {
    public final RfcResultSet resultSet;

    public PageIterator(RfcResultSet resultSet) {
        this.resultSet = resultSet;
    }
}
