package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Atom component; each gets its data as public fields of the event object.
 */
public interface AtomEventListener extends EventListener {
  public void connected(AtomConnectedEvent e);
  public void connectionStatus(AtomConnectionStatusEvent e);
  public void disconnected(AtomDisconnectedEvent e);
  public void endTransfer(AtomEndTransferEvent e);
  public void error(AtomErrorEvent e);
  public void header(AtomHeaderEvent e);
  public void redirect(AtomRedirectEvent e);
  public void setCookie(AtomSetCookieEvent e);
  public void startTransfer(AtomStartTransferEvent e);
  public void status(AtomStatusEvent e);
  public void transfer(AtomTransferEvent e);
}
