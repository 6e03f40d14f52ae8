package CyvaRix;

// Categories of log messages.
public class MessageKeys {
    public static final String SAP = "SAP";
    public static final String CONNECTION = "Connection";
    public static final String SAP_TRACE = "SAP Trace";
    public static final String SAP_STATUS = "SAP Status";
    public static final String SAP_QUERY = "SAP Query";
    public static final String QUERY_LOG = "Query";
    public static final String RFC_CALL = "RFC Call";
    public static final String RFC_MESSAGE = "RFC Message";
    public static final String FUNCTION_ERROR = "Function Error";
    public static final String OPERATION_NOT_IMPLEMENTED = "Operation Not Implemented";
}
