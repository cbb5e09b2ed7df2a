package MiteRex;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/**
 * An EventQueue whose removal resets EventPump, so the pump re-installs a queue on its next call.
 */
public class PumpEventQueue extends EventQueue {
    /* (non-Javadoc)
     * @see java.awt.EventQueue#dispatchEvent(java.awt.AWTEvent)
     */
    public void dispatchEvent(AWTEvent event) {
        super.dispatchEvent(event);
    }
    
    /* (non-Javadoc)
     * @see java.awt.EventQueue#push(java.awt.EventQueue)
     */
    public void push(EventQueue event) {
        // Clear EventPump.eventQueue before the new queue takes over.
        EventPump.eventQueue = null;
        super.push(event);
    }
    
    /* (non-Javadoc)
     * @see java.awt.EventQueue#pop()
     */
    public void pop() {
        super.pop();
        EventPump.eventQueue = null;
    }
    
    /* (non-Javadoc)
     * @see java.awt.EventQueue#getNextEvent()
     */
    public AWTEvent getNextEvent() throws InterruptedException {
        // Once events are fetched on the dispatch thread in a mode above 1, pumpEvents dispatches
        // only when it is itself on the dispatch thread.
        if (EventPump.dispatchThread != null && EventPump.mode > 1 && java.awt.EventQueue.isDispatchThread())
            EventPump.dispatchThread = null;
        return super.getNextEvent();
    }
}
