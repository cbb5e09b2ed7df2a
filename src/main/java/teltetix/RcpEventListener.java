package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Rcp component; each gets its data as public fields of the event object.
 */
public interface RcpEventListener extends EventListener {
  public void connected(RcpConnectedEvent e);
  public void connectionStatus(RcpConnectionStatusEvent e);
  public void disconnected(RcpDisconnectedEvent e);
  public void error(RcpErrorEvent e);
  public void progress(RcpProgressEvent e);
}
