package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Filemailer component; each gets its data as public fields of the event object.
 */
public interface FilemailerEventListener extends EventListener {
  public void connectionStatus(FilemailerConnectionStatusEvent e);
  public void endTransfer(FilemailerEndTransferEvent e);
  public void error(FilemailerErrorEvent e);
  public void PITrail(FilemailerPITrailEvent e);
  public void startTransfer(FilemailerStartTransferEvent e);
  public void transfer(FilemailerTransferEvent e);
}
