/*
 * Pumps AWT events for an `EventHost` using static state shared by all callers. The first
 * `dispatch` call looks up the system event queue, and turns the pump off on the host if the queue
 * can't be obtained. In mode 1 it keeps the system queue, and later calls take one event per call
 * and send it to its `Component` or `MenuComponent` source. In other modes it pushes its own
 * `DispatchingEventQueue` and later drains it completely.
 */
package CyvaRix;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

class EventPump {
   public static EventQueue eventQueue = null;
   public static Thread dispatchThread = null;
   /**
    * Read once when the class loads, so changing the host's mode afterwards has no effect here.
    */
   public static int mode = EventHost.getEventMode();
   private static final AWTEvent wakeupEvent = new WakeupEvent();

   // The first call sets up the queue; later calls dispatch pending events.
   public static void dispatch(EventHost host) {
      if (eventQueue == null) {
         EventQueue queue = null;

         try {
            queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
         } catch (Throwable ignored) {
         }

         if (queue == null) {
            host.setEventPumpEnabled(false);
         } else {
            if (mode == 1) {
               eventQueue = queue;
            } else {
               if (EventQueue.isDispatchThread()) {
                  dispatchThread = Thread.currentThread();
               }

               // If none of these holds, `eventQueue` stays null, so the next call runs the setup
               // branch again instead of dispatching.
               if (host.isEventQueueRequired() || dispatchThread != null || EventQueue.isDispatchThread()) {
                  eventQueue = new DispatchingEventQueue();
                  queue.push(eventQueue);
               }
            }

         }
      } else if (mode == 1) {
         if (eventQueue.peekEvent() != null) {
            try {
               AWTEvent e = eventQueue.getNextEvent();
               Object source = e.getSource();
               if (source instanceof Component) {
                  ((Component)source).dispatchEvent(e);
               } else if (source instanceof MenuComponent) {
                  ((MenuComponent)source).dispatchEvent(e);
               }
            } catch (Throwable ignored) {
            } finally {
               // In `finally`, so the host is told an event was handled even when dispatching it
               // threw.
               host.onEventDispatched();
            }
         }

      } else {
         if (dispatchThread != null || EventQueue.isDispatchThread()) {
            try {
               if (eventQueue.peekEvent() != null) {
                  while(eventQueue.peekEvent() != null) {
                     ((DispatchingEventQueue)eventQueue).dispatchEvent(eventQueue.getNextEvent());
                  }
               } else {
                  // When nothing is pending, a wakeup event is posted instead of dispatching.
                  eventQueue.postEvent(wakeupEvent);
               }
            } catch (Throwable ignored) {
            }
         }

      }
   }
}
