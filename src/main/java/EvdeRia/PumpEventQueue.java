/*
 * Event queue that EventPump pushes over the system queue. Its push and pop clear EventPump.queue
 * so the next pump repeats setup, and dispatchEvent is widened to public so EventPump can call it.
 */
package EvdeRia;

import java.awt.AWTEvent;
import java.awt.EventQueue;

public class PumpEventQueue extends EventQueue {

  public void dispatchEvent(AWTEvent event) {
    super.dispatchEvent(event);
  }

  public void push(EventQueue newQueue) {
    EventPump.queue = null;
    super.push(newQueue);
  }

  public void pop() {
    super.pop();
    EventPump.queue = null;
  }

  public AWTEvent getNextEvent() throws InterruptedException {
    // The first fetch on the real dispatch thread drops the recorded thread, so EventPump then
    // relies on isDispatchThread alone.
    if (EventPump.dispatchThread != null && EventPump.jdkVersion > 1 && EventQueue.isDispatchThread()) {
      EventPump.dispatchThread = null;
    }
    return super.getNextEvent();
  }
}
