package EvnoTo;

/**
 * The events of a TCP connection: connected, status, data in (with whether a line end ended it),
 * disconnected, errors and ready to send.
 */
public interface TcpEventListener {

  public void fireConnected(int statusCode, String description);

  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);

  public void fireDataIn(byte[] text, boolean eol);

  public void fireDisconnected(int statusCode, String description);

  public void fireError(int errorCode, String description);

  public void fireReadyToSend();
}
