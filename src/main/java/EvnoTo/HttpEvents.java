package EvnoTo;

/**
 * The HttpEvents interface provides an event-model for HTTP/Web client components.
 */
public interface HttpEvents  {

  /**
   * Fired after a successful connection.
   * @param    statusCode   A status code.
   * @param    description   Describes the status.
   */
  void fireConnected(int statusCode, String description);

  /**
   * Fired to provide more information about the progress of the connection.
   * @param    connectionEvent   The connection event.
   * @param    statusCode   A status code associated with the event.
   * @param    description   Describes the event.
   */
  void fireConnectionStatus(String connectionEvent, int statusCode, String description);

  /**
   * Fired when a connection is closed.
   * @param    statusCode   A status code.
   * @param    description   Describes the status.
   */
  void fireDisconnected(int statusCode, String description);

  /**
   * Fired every time a header line comes in.
   * @param    name   The name of the header.
   * @param    value   The value of the header.
   */
  void fireHeader(String name, String value);

  /**
   * Fired when the client receives a redirect request from the server.
   * @param    location   Location is the URL of the new resource to retrieve.
   * @param    accept   Whether the redirect is followed.
   */
  void fireRedirect(String location, boolean[] accept);

  /**
   * Fired when a cookie is received.
   * @param    name   A name associated with a cookie value.
   * @param    value   A value associated with the cookie.
   * @param    expires   The expiration date of the cookie.
   * @param    domain   The domain applied to the cookie.
   * @param    path   The path applied to the cookie.
   * @param    secure   Whether the cookie is only sent using secure channels.
   */
  void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

  /**
   * Fired every time a status line comes in.
   * @param    httpVersion   The HTTP version the server is using.
   * @param    statusCode   The status code sent by the server.
   * @param    description   A brief description corresponding to the status code.
   */
  void fireStatus(String httpVersion, int statusCode, String description);

  /**
   * Returns information about a remote file or directory.
   * @param    directoryPath   Path of the directory being listed.
   * @param    itemName   Name of the file or directory.
   * @param    itemType   The type of the item.
   * @param    size   Size of the file or directory.
   * @param    lastModified   Last time the file was modified.
   * @param    creationDate   Creation date of the file or directory.
   */
  void fireDirList(String directoryPath, String itemName, String itemType, String size, String lastModified, String creationDate);

  /**
   * Describes the properties of a resource.
   * @param    resourceUri   The URI of the resource whose properties are being listed.
   * @param    property   The property information.
   */
  void fireResourceProperties(String resourceUri, String property);

  /**
   * Fired immediately before a document transfer starts.
   * @param    direction   The transfer direction.
   */
  void fireStartTransfer(int direction);

  /**
   * Fired every time a document block is transferred.
   * @param    direction   The transfer direction.
   * @param    partOffset   The offset of the block.
   * @param    index   The block index.
   * @param    buffer   A part of the document being transferred.
   */
  void fireTransfer(int direction, long partOffset, int index, byte[] buffer);

  /**
   * Fired immediately after a document transfer ends.
   * @param    direction   The transfer direction.
   */
  void fireEndTransfer(int direction);

  /**
   * Fired when an error occurs.
   * @param    errorCode   An error code.
   * @param    description   A text description of the error.
   */
  void fireError(int errorCode, String description);

}
