/*
 * Callback interface for HTTP-level events: connection and disconnection, headers, redirects,
 * cookies, status lines, transfer progress and errors. SoapClient forwards its notify and transfer
 * events to an observer implementing it, and skips them when there is none.
 */
package MiteRex;

public interface DeviceMetrics
{
  void fireConnected(int statusCode, String description);
  void fireConnectionStatus(String pConnectionEvent, int statusCode, String description);
  void fireDisconnected(int statusCode, String description);
  void fireHeader(String field, String value);
  void fireRedirect(String url, boolean[] cancel);
  void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);
  void fireStatus(String httpVersion, int statusCode, String description);
  void fireStartTransfer(int direction);
  void fireTransfer(int direction, long bytesTransferred, int percentDone);
  void fireEndTransfer(int direction);
  void fireError(int errorCode, String description);
}
