package CyvaRix;

// The columns a query shows of a system table. The engine projects the loaded rows itself and passes none.
public interface ColumnSelection {
}
