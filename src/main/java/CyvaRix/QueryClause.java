package CyvaRix;

// A type the engine's listeners are told of (no member is called on it).
public interface QueryClause {
}
