package teltetix;

/**
 * Empty defaults for the SoapEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultSoapEventListener implements SoapEventListener {

  public void connected(SoapConnectedEvent e) { }
  public void connectionStatus(SoapConnectionStatusEvent e) { }
  public void disconnected(SoapDisconnectedEvent e) { }
  public void endTransfer(SoapEndTransferEvent e) { }
  public void error(SoapErrorEvent e) { }
  public void header(SoapHeaderEvent e) { }
  public void redirect(SoapRedirectEvent e) { }
  public void setCookie(SoapSetCookieEvent e) { }
  public void startTransfer(SoapStartTransferEvent e) { }
  public void status(SoapStatusEvent e) { }
  public void transfer(SoapTransferEvent e) { }

}
