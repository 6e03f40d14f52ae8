package CyvaRix;

import java.util.Comparator;

// A comparator whose relaxed matching can be switched off for a comparison and on again.
@SuppressWarnings("rawtypes")
public interface RelaxableComparator extends Comparator {
    void enable();

    void disable();
}
