package CyvaRix;

public enum TableFormat {
    DEFAULT
}
