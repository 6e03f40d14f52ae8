package CyvaRix;

// An event queue whose events a pump dispatches itself.
class DispatchingEventQueue extends java.awt.EventQueue {
    @Override
    public void dispatchEvent(java.awt.AWTEvent event) {
        super.dispatchEvent(event);
    }
}
