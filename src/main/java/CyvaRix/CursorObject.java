package CyvaRix;

// The cursor slot of a ConnectionState; no file fills it in.
public class CursorObject {
}
