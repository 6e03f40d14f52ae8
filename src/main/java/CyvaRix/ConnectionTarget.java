package CyvaRix;

// Where a connection goes: the target of a client component's connection; nothing here fills it in.
public class ConnectionTarget {
}
