package CyvaRix;

// The response slot of a ConnectionState; no file fills it in.
public class ResponseObject {
}
