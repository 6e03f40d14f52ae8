package CyvaRix;

// The position a schema object was read at.
public class PositionEntry {
    private final int index;

    public PositionEntry(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
