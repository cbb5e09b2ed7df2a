package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Webupload component; each gets its data as public fields of the event object.
 */
public interface WebuploadEventListener extends EventListener {
  public void connected(WebuploadConnectedEvent e);
  public void connectionStatus(WebuploadConnectionStatusEvent e);
  public void disconnected(WebuploadDisconnectedEvent e);
  public void endTransfer(WebuploadEndTransferEvent e);
  public void error(WebuploadErrorEvent e);
  public void header(WebuploadHeaderEvent e);
  public void redirect(WebuploadRedirectEvent e);
  public void setCookie(WebuploadSetCookieEvent e);
  public void startTransfer(WebuploadStartTransferEvent e);
  public void status(WebuploadStatusEvent e);
  public void transfer(WebuploadTransferEvent e);
  public void uploadProgress(WebuploadUploadProgressEvent e);
}
