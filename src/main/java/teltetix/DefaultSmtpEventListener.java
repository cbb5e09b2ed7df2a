package teltetix;

/**
 * Empty defaults for the SmtpEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultSmtpEventListener implements SmtpEventListener {

  public void connectionStatus(SmtpConnectionStatusEvent e) { }
  public void endTransfer(SmtpEndTransferEvent e) { }
  public void error(SmtpErrorEvent e) { }
  public void expand(SmtpExpandEvent e) { }
  public void PITrail(SmtpPITrailEvent e) { }
  public void startTransfer(SmtpStartTransferEvent e) { }
  public void transfer(SmtpTransferEvent e) { }

}
