package CyvaRix;

// A row of a system table.
public interface Row {
    Object[] getValues();
}
