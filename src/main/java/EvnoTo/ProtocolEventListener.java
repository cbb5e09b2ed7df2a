package EvnoTo;

/**
 * fireSetCookie takes path before domain here, while AtomEventListener takes domain before path.
 * Anything bridging the two must swap them.
 */
public interface ProtocolEventListener
{
  public void fireConnected(int statusCode, String description);
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  public void fireDisconnected(int statusCode, String description);
  public void fireHeader(String field, String value);
  /**
   * cancel is an array so a handler's assignment is visible to the caller.
   */
  public void fireRedirect(String location, boolean[] cancel);
  public void fireSetCookie(String name, String value, String expires, String path, String domain, boolean secure);
  public void fireStatus(String httpVersion, int statusCode, String statusText);
  public void fireStartTransfer(int direction);
  public void fireTransfer(int direction, long bytesTransferred, int textLength, byte[] text);
  public void fireEndTransfer(int direction);
  public void fireError(int errorCode, String description);
}
