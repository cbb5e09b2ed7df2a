package teltetix;

/**
 * Empty defaults for the WebformEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultWebformEventListener implements WebformEventListener {

  public void connected(WebformConnectedEvent e) { }
  public void connectionStatus(WebformConnectionStatusEvent e) { }
  public void disconnected(WebformDisconnectedEvent e) { }
  public void endTransfer(WebformEndTransferEvent e) { }
  public void error(WebformErrorEvent e) { }
  public void header(WebformHeaderEvent e) { }
  public void redirect(WebformRedirectEvent e) { }
  public void setCookie(WebformSetCookieEvent e) { }
  public void startTransfer(WebformStartTransferEvent e) { }
  public void status(WebformStatusEvent e) { }
  public void transfer(WebformTransferEvent e) { }

}
