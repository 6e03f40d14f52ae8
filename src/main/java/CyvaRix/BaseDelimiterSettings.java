package CyvaRix;

// The base of settings objects that copy themselves from one another. It holds no setting of its own,
// so copying the base takes nothing.
public class BaseDelimiterSettings {
    protected void copyBaseFrom(BaseDelimiterSettings other) {
    }
}
