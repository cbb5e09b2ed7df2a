package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Netcode component; each gets its data as public fields of the event object.
 */
public interface NetcodeEventListener extends EventListener {
  public void error(NetcodeErrorEvent e);
  public void progress(NetcodeProgressEvent e);
}
