package CyvaRix;

import java.util.Arrays;

public class IntList {
    private int[] items = new int[8];
    private int count;

    public void add(int value) {
        if (count == items.length) {
            items = Arrays.copyOf(items, count * 2);
        }
        items[count++] = value;
    }

    public int get(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("Index " + index + " out of bounds for length " + count);
        }
        return items[index];
    }

    public int size() {
        return count;
    }

    public void clear() {
        count = 0;
    }
}
