package EvnoTo;

/**
 * The events of a data connection to the client it serves: a transfer starting (direction 0 out,
 * 1 in), data moved, a transfer ending, a listing line read, errors and status.
 */
public interface SocketListener {

  public void isJdkAtLeast(int direction);

  public void onData(int direction, long bytesTransferred, byte[] data);

  public void initFactory(int direction);

  public void onLineReceived(String line, boolean isShortLine);

  public void handleError(Exception e);

  public void writeIndented(int errorCode, String description);

  public void onTimeoutChanged(int timeout);

  public void fireSSLStatus(String message);
}
