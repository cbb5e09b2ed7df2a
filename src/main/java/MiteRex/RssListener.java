/*
 * Callbacks that RssFeed calls for connection, HTTP header, status, redirect and cookie events,
 * transfer progress, errors and OPML data.
 */
package MiteRex;

public interface RssListener
{

  void fireConnected(int statusCode, String description);

  void fireConnectionStatus(String connectionEvent, int statusCode, String description);

  void fireDisconnected(int statusCode, String description);

  void fireHeader(String field, String value);

  void fireRedirect(String location, boolean accept[]);

  void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

  void fireStatus(String httpVersion, int statusCode, String description);

  void fireStartTransfer(int direction);

  /**
   * RssFeed computes percentDone from bytesTransferred for the same direction.
   */
  void fireTransfer(int direction, long bytesTransferred, int percentDone, byte data[]);

  void fireEndTransfer(int direction);

  void fireError(int errorCode, String description);

  void fireOPMLHeader(String name, String value);

  void fireOPMLOutline(int level, String name, String type, String title, String url, String xmlUrl, String htmlUrl, String created, String description, String otherAttributes);
}
