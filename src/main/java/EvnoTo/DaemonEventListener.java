/*
 * Declares the connection callbacks: connect, connection request, incoming data with an
 * end-of-line flag, disconnect, error with a numeric code, and readiness to send, each keyed by
 * host.
 */
package EvnoTo;

/**
 * Callbacks for connection events.
 */
public interface DaemonEventListener {

  public abstract void fireConnected(String host, int port, String message);

  public abstract void fireConnectionRequest(String host, int port, boolean []fa);

  public abstract void fireDataIn(String host, byte[] buffer, boolean eol);

  public abstract void fireDisconnected(String host, int port, String message);

  public abstract void fireError(int errorCode, String errorMessage);

  public abstract void fireReadyToSend(String host);

}
