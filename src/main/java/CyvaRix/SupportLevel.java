package CyvaRix;

// How much of a query a source takes: all of it, some of it, none of it.
public enum SupportLevel {
    Full, Partial, None
}
