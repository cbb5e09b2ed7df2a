/*
 * Declares the callbacks a protocol client invokes on a listener for connection, status, header,
 * cookie, redirect, transfer and error events; an implementer must supply every one.
 */
package EvnoTo;

/**
  The class must implement Protocol event listener if its instances want to
  receive Protocol events.
 */
public interface AtomEventListener
{
  public void fireConnected(int statusCode, String description);
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  public void fireDisconnected(int statusCode, String description);
  public void fireEndTransfer(int direction);
  public void fireError(int errorCode, String description);
  public void fireHeader(String field, String value);
  /**
   * The cancel argument is an array, so a listener can write into its elements and the caller sees
   * the change after the call returns.
   */
  public void fireRedirect(String location, boolean[] cancel);
  public void fireSetCookie(String cookieName, String cookieValue, String expires, String domain, String path, boolean secure);
  public void fireStartTransfer(int direction);
  public void fireStatus(String httpVersion, int statusCode, String statusText);
  public void fireTransfer(int direction, long bytesTransferred, int textLength, byte[] text);

}
