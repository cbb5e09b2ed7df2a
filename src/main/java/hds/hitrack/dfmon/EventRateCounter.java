package hds.hitrack.dfmon;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps track of operations that fall within some specified time window and indicates when
 * the number of occurrences of the operation event exceeds some limit within the time window.
 */
final class EventRateCounter {

  private long windowMillis;
  private List events;
  private int maxEvents;
  private boolean exceeded;
  
  EventRateCounter(final int maxEvents, final long windowSeconds) {
    windowMillis = 1000 * windowSeconds;
    this.maxEvents = maxEvents;
    exceeded = false;
    events = new LinkedList();
  }
  
  /**
   * Events are appended in time order, so pruning stops at the first one still inside the window.
   */
  private void pruneOldEvents() {
    Date startDate = new Date(new Date().getTime() - windowMillis);
    Date current;
    Iterator i = events.iterator();
    while (i.hasNext()) {
      current = (Date)i.next();
      if (current.before(startDate)) i.remove();
      else break;
    }
  }
  
  /**
   * Counts this event too: with maxEvents 3 and a 60 s window, the fourth call within 60 s returns
   * true.
   */
  boolean recordEvent() {
    pruneOldEvents();
    events.add(new Date());
    boolean result = (events.size() > maxEvents);
    if (result) exceeded = !exceeded; // Alternates while the limit stays exceeded.
    else exceeded = false; // Cleared once back within the limit.
    return result;
  }
  
  boolean isExceeded() { return exceeded; }
  
  long getSecondsSinceLastEvent() {
    // With no events, the full window length in seconds is returned.
    if (events.isEmpty()) return windowMillis / 1000;
    Date lastEvent = (Date)events.get(events.size() - 1); // Get last entry.
    return (new Date().getTime() - lastEvent.getTime()) / 1000;
  }
}
