package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Snpp component; each gets its data as public fields of the event object.
 */
public interface SnppEventListener extends EventListener {
  public void connectionStatus(SnppConnectionStatusEvent e);
  public void error(SnppErrorEvent e);
  public void PITrail(SnppPITrailEvent e);
}
