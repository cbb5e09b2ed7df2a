package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Http component; each gets its data as public fields of the event object.
 */
public interface HttpEventListener extends EventListener {
  public void connected(HttpConnectedEvent e);
  public void connectionStatus(HttpConnectionStatusEvent e);
  public void disconnected(HttpDisconnectedEvent e);
  public void endTransfer(HttpEndTransferEvent e);
  public void error(HttpErrorEvent e);
  public void header(HttpHeaderEvent e);
  public void redirect(HttpRedirectEvent e);
  public void setCookie(HttpSetCookieEvent e);
  public void startTransfer(HttpStartTransferEvent e);
  public void status(HttpStatusEvent e);
  public void transfer(HttpTransferEvent e);
}
