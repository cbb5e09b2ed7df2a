package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Ipport component; each gets its data as public fields of the event object.
 */
public interface IpportEventListener extends EventListener {
  public void connected(IpportConnectedEvent e);
  public void connectionStatus(IpportConnectionStatusEvent e);
  public void dataIn(IpportDataInEvent e);
  public void disconnected(IpportDisconnectedEvent e);
  public void error(IpportErrorEvent e);
  public void readyToSend(IpportReadyToSendEvent e);
}
