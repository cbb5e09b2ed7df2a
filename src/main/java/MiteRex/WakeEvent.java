package MiteRex;

import java.awt.AWTEvent;

/**
 * The event EventPump posts to an empty queue so that a thread waiting for the next event wakes.
 */
public class WakeEvent extends AWTEvent {
   public WakeEvent() {
      super(WakeEvent.class, AWTEvent.RESERVED_ID_MAX + 1);
   }
}
