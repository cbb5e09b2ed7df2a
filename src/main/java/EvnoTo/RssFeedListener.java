/*
 * Callbacks for connection events, headers, cookies, status, redirects, transfer progress, errors,
 * OPML headers and OPML outlines.
 */
package EvnoTo;

public interface RssFeedListener
{
  void fireConnected(int statusCode, String description);
  void fireConnectionStatus(String host, int port, String statusLine);
  void fireDisconnected(int statusCode, String description);
  void fireHeader(String field, String value);
  /**
   * The array parameter lets an implementer write a value that the caller reads back after the
   * call returns.
   */
  void fireRedirect(String location, boolean[] wrapper);
  void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);
  void fireStatus(String code, int description, String host);
  void fireStartTransfer(int direction);
  void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);
  void fireEndTransfer(int direction);
  void fireError(int errorCode, String description);
  void fireOPMLHeader(String field, String value);
  void fireOPMLOutline(int level, String name, String title, String category, String url, String description, String htmlUrl, String language, String username, String dateCreated);
}
