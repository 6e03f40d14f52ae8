package CyvaRix;

// The positions schema objects were read at.
public interface PositionLookup {
    PositionEntry find(SchemaObject object);
}
