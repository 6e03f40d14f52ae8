package CyvaRix;

import java.util.Vector;

public class StringList extends Vector<String> {
    public int lengthAt(int index) {
        String s = get(index);
        return s == null ? 0 : s.length();
    }
}
