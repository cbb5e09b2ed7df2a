package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Pop component; each gets its data as public fields of the event object.
 */
public interface PopEventListener extends EventListener {
  public void connectionStatus(PopConnectionStatusEvent e);
  public void endTransfer(PopEndTransferEvent e);
  public void error(PopErrorEvent e);
  public void header(PopHeaderEvent e);
  public void messageList(PopMessageListEvent e);
  public void PITrail(PopPITrailEvent e);
  public void startTransfer(PopStartTransferEvent e);
  public void transfer(PopTransferEvent e);
}
