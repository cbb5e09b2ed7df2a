package MiteRex;

// HTTP callback interface.
public interface HttpListener {
  // Fired when the connection is established.
  public void fireConnected(int statusCode, String description);

  // Fired when the state of the connection changes.
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);

  // Fired when the server redirects the request.
  public void fireRedirect(String redirectURL, boolean[] cancel);

  // Fired when the connection is terminated.
  public void fireDisconnected(int statusCode, String description);

  // Fired every time a header line comes in.
  public void fireHeader(String field, String value);

  // A cookie came in from the server.
  public void fireSetCookie(String name, String value, String expiration, String domain, String path, boolean secure);

  // Fired with the status of the response.
  public void fireStatus(String httpVersion, int statusCode, String description);

  // Fired when a transfer ends.
  public void fireEndTransfer(int direction);

  // Fired when a transfer begins.
  public void fireStartTransfer(int direction);

  // Fired as data is transferred.
  public void fireTransfer(int direction, long progress, int percentDone, byte[] text);

  // Fired when an error occurs.
  public void fireError(int errorCode, String description);
}
