package CyvaRix;

public enum ActivityState {
    Busy, Idle
}
