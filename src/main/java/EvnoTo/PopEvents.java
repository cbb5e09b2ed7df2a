package EvnoTo;

/**
 * The events of a mail retrieving session (POP): connection status, transfer of a message, its
 * header lines, the message list, errors and the protocol trail.
 */
public interface PopEvents {

  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);

  public void fireEndTransfer(int direction);

  public void fireError(int errorCode, String description);

  public void fireHeader(String field, String value);

  public void fireMessageList(int messageNumber, String messageUID, int messageSize);

  public void firePITrail(int direction, String message);

  public void fireStartTransfer(int direction);

  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text, boolean EOL);
}
