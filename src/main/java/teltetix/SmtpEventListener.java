package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Smtp component; each gets its data as public fields of the event object.
 */
public interface SmtpEventListener extends EventListener {
  public void connectionStatus(SmtpConnectionStatusEvent e);
  public void endTransfer(SmtpEndTransferEvent e);
  public void error(SmtpErrorEvent e);
  public void expand(SmtpExpandEvent e);
  public void PITrail(SmtpPITrailEvent e);
  public void startTransfer(SmtpStartTransferEvent e);
  public void transfer(SmtpTransferEvent e);
}
