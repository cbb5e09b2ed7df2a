package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Mcast component; each gets its data as public fields of the event object.
 */
public interface McastEventListener extends EventListener {
  public void dataIn(McastDataInEvent e);
  public void error(McastErrorEvent e);
  public void readyToSend(McastReadyToSendEvent e);
}
