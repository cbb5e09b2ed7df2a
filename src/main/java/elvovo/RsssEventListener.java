/*
 * Listener contract with fifteen callbacks, one per event kind, each taking its own event object.
 * Implementers must define every method, including those they ignore.
 */
package elvovo;

import java.util.EventListener;

public abstract interface RsssEventListener extends EventListener {

  public abstract void connected(RsssConnectedEvent e);
  public abstract void connectionStatus(RsssConnectionStatusEvent e);
  public abstract void disconnected(RsssDisconnectedEvent e);
  public abstract void endTransfer(RsssEndTransferEvent e);
  public abstract void error(RsssErrorEvent e);
  public abstract void header(RsssHeaderEvent e);
  public abstract void OPMLHeader(RsssOPMLHeaderEvent e);
  public abstract void OPMLOutline(RsssOPMLOutlineEvent e);
  public abstract void redirect(RsssRedirectEvent e);
  public abstract void setCookie(RsssSetCookieEvent e);
  public abstract void SSLServerAuthentication(RsssSSLServerAuthenticationEvent e);
  public abstract void SSLStatus(RsssSSLStatusEvent e);
  public abstract void startTransfer(RsssStartTransferEvent e);
  public abstract void status(RsssStatusEvent e);
  /**
   * Receives an RsssTransferEvent carrying direction, bytesTransferred, percentDone and a text
   * byte array.
   */
  public abstract void transfer(RsssTransferEvent e);

}
