package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Ipinfo component; each gets its data as public fields of the event object.
 */
public interface IpinfoEventListener extends EventListener {
  public void error(IpinfoErrorEvent e);
  public void requestComplete(IpinfoRequestCompleteEvent e);
}
