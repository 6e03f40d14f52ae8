package CyvaRix;

// An event posted only to wake the dispatching queue.
class WakeupEvent extends java.awt.AWTEvent {
    WakeupEvent() {
        super(new Object(), java.awt.AWTEvent.RESERVED_ID_MAX + 1);
    }
}
