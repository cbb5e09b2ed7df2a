package teltetix;

/**
 * Empty defaults for the WebuploadEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultWebuploadEventListener implements WebuploadEventListener {

  public void connected(WebuploadConnectedEvent e) { }
  public void connectionStatus(WebuploadConnectionStatusEvent e) { }
  public void disconnected(WebuploadDisconnectedEvent e) { }
  public void endTransfer(WebuploadEndTransferEvent e) { }
  public void error(WebuploadErrorEvent e) { }
  public void header(WebuploadHeaderEvent e) { }
  public void redirect(WebuploadRedirectEvent e) { }
  public void setCookie(WebuploadSetCookieEvent e) { }
  public void startTransfer(WebuploadStartTransferEvent e) { }
  public void status(WebuploadStatusEvent e) { }
  public void transfer(WebuploadTransferEvent e) { }
  public void uploadProgress(WebuploadUploadProgressEvent e) { }

}
