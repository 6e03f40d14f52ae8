package CyvaRix;

// A value of a type, held to be read and replaced.
public class ValueRef<T> {
    private T value;

    public ValueRef() {
    }

    public ValueRef(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
