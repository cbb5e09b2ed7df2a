package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Htmlmailer component; each gets its data as public fields of the event object.
 */
public interface HtmlmailerEventListener extends EventListener {
  public void connectionStatus(HtmlmailerConnectionStatusEvent e);
  public void endTransfer(HtmlmailerEndTransferEvent e);
  public void error(HtmlmailerErrorEvent e);
  public void PITrail(HtmlmailerPITrailEvent e);
  public void startTransfer(HtmlmailerStartTransferEvent e);
  public void transfer(HtmlmailerTransferEvent e);
}
