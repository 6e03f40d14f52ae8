package CyvaRix;

// Something a connection keeps between operations that holds SAP resources; close() releases them.
public interface StreamConnectable {
    void close() throws Exception;
}
