package EvnoTo;

/**
 * The events of an HTTP client: connection, status line, headers, redirects, cookies set,
 * transfers and errors, and the SSL events.
 */
public interface MailHandler extends SslEventListener {

  public void fireConnected(int statusCode, String description);

  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);

  public void fireDisconnected(int statusCode, String description);

  public void fireEndTransfer(int direction);

  public void fireError(int errorCode, String description);

  public void fireHeader(String field, String value);

  public void fireRedirect(String location, boolean[] accept);

  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

  public void fireStartTransfer(int direction);

  public void fireStatus(String httpVersion, int statusCode, String description);

  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);
}
