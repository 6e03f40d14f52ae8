package CyvaRix;

// The host of an event pump: whether it pumps and is told of each event dispatched. The mode (system
// property CyvaRix.EventMode) 1 pumps the system queue itself; otherwise a dispatching queue is pushed.
public interface EventHost {
    static int getEventMode() {
        return Integer.getInteger("CyvaRix.EventMode", 0);
    }

    void setEventPumpEnabled(boolean enabled);

    boolean isEventQueueRequired();

    void onEventDispatched();
}
