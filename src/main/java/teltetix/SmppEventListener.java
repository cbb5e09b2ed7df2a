package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Smpp component; each gets its data as public fields of the event object.
 */
public interface SmppEventListener extends EventListener {
  public void connected(SmppConnectedEvent e);
  public void connectionStatus(SmppConnectionStatusEvent e);
  public void disconnected(SmppDisconnectedEvent e);
  public void error(SmppErrorEvent e);
  public void messageIn(SmppMessageInEvent e);
  public void messageStatus(SmppMessageStatusEvent e);
  public void PITrail(SmppPITrailEvent e);
}
