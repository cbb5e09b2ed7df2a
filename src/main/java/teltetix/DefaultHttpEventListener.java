package teltetix;

/**
 * Empty defaults for the HttpEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultHttpEventListener implements HttpEventListener {

  public void connected(HttpConnectedEvent e) { }
  public void connectionStatus(HttpConnectionStatusEvent e) { }
  public void disconnected(HttpDisconnectedEvent e) { }
  public void endTransfer(HttpEndTransferEvent e) { }
  public void error(HttpErrorEvent e) { }
  public void header(HttpHeaderEvent e) { }
  public void redirect(HttpRedirectEvent e) { }
  public void setCookie(HttpSetCookieEvent e) { }
  public void startTransfer(HttpStartTransferEvent e) { }
  public void status(HttpStatusEvent e) { }
  public void transfer(HttpTransferEvent e) { }

}
