package CyvaRix;

// Something that returns to its initial state.
abstract class Resettable {
    public abstract void reset();
}
