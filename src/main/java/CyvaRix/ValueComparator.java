package CyvaRix;

// Compares two values as SQL does: TRUE, FALSE, or null when either is null.
public interface ValueComparator {
    Boolean compare(Object left, Object right, ComparisonOperator op);
}
