package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Htmlmailers component, one method per event; each gets its data as public fields
 * on the event object. DefaultHtmlmailersEventListener implements every method as a no-op.
 */
public interface HtmlmailersEventListener extends EventListener {
  public void connectionStatus(HtmlmailersConnectionStatusEvent e);
  public void endTransfer(HtmlmailersEndTransferEvent e);
  public void error(HtmlmailersErrorEvent e);
  public void PITrail(HtmlmailersPITrailEvent e);
  public void SSLServerAuthentication(HtmlmailersSSLServerAuthenticationEvent e);
  public void SSLStatus(HtmlmailersSSLStatusEvent e);
  public void startTransfer(HtmlmailersStartTransferEvent e);
  public void transfer(HtmlmailersTransferEvent e);
}
