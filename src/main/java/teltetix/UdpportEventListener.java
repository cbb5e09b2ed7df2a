package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Udpport component; each gets its data as public fields of the event object.
 */
public interface UdpportEventListener extends EventListener {
  public void dataIn(UdpportDataInEvent e);
  public void error(UdpportErrorEvent e);
  public void readyToSend(UdpportReadyToSendEvent e);
}
