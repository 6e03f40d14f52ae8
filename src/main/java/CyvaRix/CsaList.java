package CyvaRix;

import java.util.ArrayList;

// The numbered stream slots of a 7-Zip coder.
class CsaList<T> {
    private final ArrayList<T> slots = new ArrayList<>();

    public void setCount(int count) {
        while (slots.size() < count) {
            slots.add(null);
        }
        while (slots.size() > count) {
            slots.remove(slots.size() - 1);
        }
    }

    public void set(int index, T value) {
        if (index >= slots.size()) {
            setCount(index + 1);
        }
        slots.set(index, value);
    }

    public T get(int index) {
        return slots.get(index);
    }

    public int size() {
        return slots.size();
    }
}
