package CyvaRix;

// The statement slot of a ConnectionState; no file fills it in.
public class StatementObject {
}
