package EvnoTo;

/**
 * The events of a mail sending session (SMTP): connection status, expanded addresses, transfer
 * progress, errors and the protocol trail.
 */
public interface ImSessionEventListener {

  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);

  public void fireEndTransfer(int direction);

  public void fireError(int errorCode, String description);

  public void fireExpand(String address);

  public void firePITrail(int direction, String message);

  public void fireStartTransfer(int direction);

  public void fireTransfer(int direction, long bytesTransferred, int percentDone);
}
