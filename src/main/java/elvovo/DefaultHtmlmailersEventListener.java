/*
 * Adapter for HtmlmailersEventListener: every handler has an empty body, so a subclass can
 * override only the callbacks it needs.
 */
package elvovo;

public class DefaultHtmlmailersEventListener implements HtmlmailersEventListener {

  public DefaultHtmlmailersEventListener() { }

  /**
   * Callbacks left unoverridden are dropped silently.
   */
  public void connectionStatus(HtmlmailersConnectionStatusEvent e) { }
  public void endTransfer(HtmlmailersEndTransferEvent e) { }
  public void error(HtmlmailersErrorEvent e) { }
  public void PITrail(HtmlmailersPITrailEvent e) { }
  public void SSLServerAuthentication(HtmlmailersSSLServerAuthenticationEvent e) { }
  public void SSLStatus(HtmlmailersSSLStatusEvent e) { }
  public void startTransfer(HtmlmailersStartTransferEvent e) { }
  public void transfer(HtmlmailersTransferEvent e) { }
}
