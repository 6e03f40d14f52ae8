package CyvaRix;

// The request slot of a ConnectionState; no file fills it in.
public class RequestObject {
}
