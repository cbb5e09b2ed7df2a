package teltetix;

/**
 * Empty defaults for the AtomEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultAtomEventListener implements AtomEventListener {

  public void connected(AtomConnectedEvent e) { }
  public void connectionStatus(AtomConnectionStatusEvent e) { }
  public void disconnected(AtomDisconnectedEvent e) { }
  public void endTransfer(AtomEndTransferEvent e) { }
  public void error(AtomErrorEvent e) { }
  public void header(AtomHeaderEvent e) { }
  public void redirect(AtomRedirectEvent e) { }
  public void setCookie(AtomSetCookieEvent e) { }
  public void startTransfer(AtomStartTransferEvent e) { }
  public void status(AtomStatusEvent e) { }
  public void transfer(AtomTransferEvent e) { }

}
