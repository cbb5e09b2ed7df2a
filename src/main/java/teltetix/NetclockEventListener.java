package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Netclock component; each gets its data as public fields of the event object.
 */
public interface NetclockEventListener extends EventListener {
  public void error(NetclockErrorEvent e);
}
