package EvdeRia;

import java.awt.AWTEvent;

/**
 * An empty event EventPump posts to wake the event queue when nothing is pending.
 */
public class SentinelEvent extends AWTEvent {

  public SentinelEvent() {
    super(new Object(), AWTEvent.RESERVED_ID_MAX + 1);
  }
}
