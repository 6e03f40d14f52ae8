package CyvaRix;

// Gives the tables that cells of type TABLE link to by index.
public interface TableRegistry {
    FixedWidthTable getTable(int index);
}
