package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Whois component; each gets its data as public fields of the event object.
 */
public interface WhoisEventListener extends EventListener {
  public void connected(WhoisConnectedEvent e);
  public void connectionStatus(WhoisConnectionStatusEvent e);
  public void disconnected(WhoisDisconnectedEvent e);
  public void error(WhoisErrorEvent e);
}
