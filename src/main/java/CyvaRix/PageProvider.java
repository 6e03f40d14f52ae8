package CyvaRix;

// The paging of a query's result (the run variable "pageprovider"): whether it pages at all, whether it has
// all the rows it needs, and stop() when the reader ends the read early.
public interface PageProvider {
    boolean isEnabled();

    boolean isDone();

    void stop();
}
