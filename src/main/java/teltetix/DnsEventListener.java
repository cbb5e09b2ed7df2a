package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Dns component; each gets its data as public fields of the event object.
 */
public interface DnsEventListener extends EventListener {
  public void error(DnsErrorEvent e);
  public void response(DnsResponseEvent e);
}
