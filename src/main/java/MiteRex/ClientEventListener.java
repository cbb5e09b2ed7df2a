package MiteRex;

/**
 * The listener interface for receiving client events.
 */
public interface ClientEventListener {
  /**
   * Fired when the connection status changes.
   * @param status_line A string describing the current status of the connection.
   * @param status_code The current status of the connection.
   * @param description A description of the current connection status.
   */
  void fireConnectionStatus(String status_line, int status_code, String description);
  /**
   * Fired on directory expansion.
   * @param directory_info The directory information.
   */
  void fireExpand(String directory_info);
  /**
   * Fired for protocol interpreter traffic.
   * @param direction The direction of the data.
   * @param data The message that was sent or received.
   */
  void firePITrail(int direction, String data);
  /**
   * Fires when a new transfer has started.
   * @param direction The transfer direction.
   */
  void fireStartTransfer(int direction);
  /**
   * Fires as transfer data is transferred.
   * @param direction The transfer direction.
   * @param byte_count The total number of bytes transferred so far.
   * @param text_data The transfer mode.
   */
  void fireTransfer(int direction, long byte_count, int text_data);
  /**
   * Fires when a transfer has ended.
   * @param direction The transfer direction.
   */
  void fireEndTransfer(int direction);
  /**
   * Fired when an error has occurred.
   * @param error_code The error code that has occurred.
   * @param warning_message The associated message.
   */
  void fireError(int error_code, String warning_message);
}
