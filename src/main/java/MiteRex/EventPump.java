package MiteRex;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

/**
 * Pumps AWT events for a parser object.
 */
public class EventPump {
    /**
     * Shared by every parser. PumpEventQueue.pop() sets eventQueue back to null, and the next
     * pumpEvents call then installs a queue again.
     */
    public static EventQueue eventQueue = null;
    public static Thread dispatchThread = null;
    public static int mode = ParserBase.getDefaultMode();
    public static SocketHelper handler = ParserBase.getDefaultHandler();
    
    /**
     * Installs the event queue on the first call; on later calls dispatches the
     * pending events, or posts a wake event when none are pending.
     */
    public static void pumpEvents(ParserBase parser) {
        // The installing call does not dispatch anything; dispatching starts on the next call.
        if (eventQueue == null) {
            // The running VM may not provide a system event queue.
            EventQueue sysQueue = null;
            try {
                sysQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
            } catch (Throwable t) {
            }
            if (sysQueue == null) {
                // Without a system queue, pumping is turned off on the parser and no queue is
                // installed, so a later call tries again.
                parser.setEventPumping(false);
                return;
            }
            // Mode 1 uses the system queue directly; other modes push a private queue.
            if (mode == 1) {
                eventQueue = sysQueue;
            } else {
                if (EventQueue.isDispatchThread()) {
                    // Recorded so later calls from this thread can still dispatch.
                    // PumpEventQueue.getNextEvent clears it again.
                    dispatchThread = Thread.currentThread();
                }
                eventQueue = new PumpEventQueue();
                sysQueue.push(eventQueue);
            }
        } else if (mode == 1) {
            // At most one event is dispatched per call. A failing dispatch is swallowed, and
            // onEventDispatched is still called.
            if (eventQueue.peekEvent() != null) {
                try {
                    AWTEvent event = eventQueue.getNextEvent();
                    Object source = event.getSource();
                    if (source instanceof Component)
                        ((Component)source).dispatchEvent(event);
                    else if (source instanceof MenuComponent)
                        ((MenuComponent)source).dispatchEvent(event);
                } catch (Throwable t) {    
                }
                parser.onEventDispatched();
            }
        } else if (dispatchThread == Thread.currentThread() || EventQueue.isDispatchThread()) {
            try {
                if (eventQueue.peekEvent() != null) {
                    while (eventQueue.peekEvent() != null) {
                        AWTEvent event = eventQueue.getNextEvent();
                        ((PumpEventQueue)eventQueue).dispatchEvent(event);
                    }
                } else {
                    // An empty queue gets a wake event, so a thread waiting in getNextEvent on
                    // this queue has something to return.
                    eventQueue.postEvent(wakeEvent);                    
                }
            } catch (Throwable t) {
            }
        }
    }
    
    /**
     * A single instance is reused for every post.
     */
    private static final AWTEvent wakeEvent = new WakeEvent();
}
