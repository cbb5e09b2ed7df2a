package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Soap component; each gets its data as public fields of the event object.
 */
public interface SoapEventListener extends EventListener {
  public void connected(SoapConnectedEvent e);
  public void connectionStatus(SoapConnectionStatusEvent e);
  public void disconnected(SoapDisconnectedEvent e);
  public void endTransfer(SoapEndTransferEvent e);
  public void error(SoapErrorEvent e);
  public void header(SoapHeaderEvent e);
  public void redirect(SoapRedirectEvent e);
  public void setCookie(SoapSetCookieEvent e);
  public void startTransfer(SoapStartTransferEvent e);
  public void status(SoapStatusEvent e);
  public void transfer(SoapTransferEvent e);
}
