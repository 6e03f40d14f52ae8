package CyvaRix;

import java.util.Comparator;

// Orders names alphabetically, not case-sensitive (then case-sensitive, so equal names stay apart).
public class NameComparator implements Comparator<Object> {
    @Override
    public int compare(Object a, Object b) {
        String x = String.valueOf(a);
        String y = String.valueOf(b);
        int result = x.compareToIgnoreCase(y);
        return result != 0 ? result : x.compareTo(y);
    }
}
