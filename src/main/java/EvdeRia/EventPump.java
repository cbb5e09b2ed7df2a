/*
 * Dispatches pending AWT events on behalf of a TimedOperation. The first call only does setup: it
 * fetches the system event queue and either uses it directly (JDK version 1) or pushes a
 * PumpEventQueue onto it. Later calls do the dispatching. The static queue and dispatchThread
 * fields are shared with PumpEventQueue, which clears them so that setup runs again.
 */
package EvdeRia;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

/**
 * Attempts to process any pending events by doing so itself.
 */
public class EventPump {

  /**
   * Null until setup succeeds; while it stays null, each call repeats the setup and dispatches
   * nothing.
   */
  public static EventQueue queue = null;
  public static Thread dispatchThread = null;
  public static int jdkVersion = TimedOperation.getJdkVersion();
  public static SocketOps handler = TimedOperation.getPlatformSupport();
  private static final AWTEvent sentinel = new SentinelEvent();

  public static void pumpEvents(TimedOperation op) {
    if (queue == null) {
      EventQueue q = null;
      try {
        q = Toolkit.getDefaultToolkit().getSystemEventQueue();
      } catch (Throwable t) {}
      if (q == null) {
        // No event queue could be obtained, so the operation is told there is no GUI, and queue
        // stays null.
        op.setGuiAvailable(false);
        return;
      } else {
        if (jdkVersion == 1) {
          queue = q;

        } else {
          if (EventQueue.isDispatchThread()) {
            dispatchThread = Thread.currentThread();
          }
          queue = new PumpEventQueue();
          q.push(queue);
        }
        return;
      }
    }

    if (jdkVersion == 1) {
      // Handles at most one event per call and delivers it only to a Component or MenuComponent
      // source. afterDispatch runs whenever an event was present, even if dispatch threw.
      if (queue.peekEvent() != null) {
        try {
          AWTEvent evt = queue.getNextEvent();
          Object source = evt.getSource();
          if (source instanceof Component) {
            ((Component) source).dispatchEvent(evt);

          } else if (source instanceof MenuComponent) {
            ((MenuComponent) source).dispatchEvent(evt);
          }

        } catch (Throwable t) {
        } finally {
          op.afterDispatch();
        }
      }

    } else {
      // Events are dispatched only on the dispatch thread or on the recorded dispatch thread.
      if ((dispatchThread == Thread.currentThread()) || EventQueue.isDispatchThread()) {
        try {
          if (queue.peekEvent() != null) {
            // Drains every pending event; when none is waiting, the sentinel is posted instead.
            while (queue.peekEvent() != null) {
              ((PumpEventQueue) queue).dispatchEvent(queue.getNextEvent());
            }
          } else {
            queue.postEvent(sentinel);
          }
        } catch (Throwable u) {
        }
      }
    }
  }
}
