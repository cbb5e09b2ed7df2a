package EvnoTo;

/**
 * Forwards SSL events only when the sink implements ClientEventListener. Otherwise every method
 * does nothing.
 */
public class SslEventForwarder extends ConnectionManager implements SslEventMarker {

  private ClientEventListener listener;

  public SslEventForwarder(Object sink, Object securityHandler) {
    super(sink, securityHandler);
    if (sink instanceof ClientEventListener) {
      listener = (ClientEventListener) sink;
      try {
        // An TelteTixException here is swallowed, so construction always succeeds.
        isJdkAtLeast(0);
      } catch (TelteTixException e) {
        ;
      }
    }
  }

  public void forwardClientAuthentication(byte[] certEncoded,
      String certSubject,
      String certIssuer,
      String certSerialNumber,
      boolean[] cancel) {
    // The host argument is always passed as "".
    if (listener != null)
      listener.fireSSLClientAuthentication("", certEncoded, certSubject, certIssuer, certSerialNumber, cancel);
  }

  public void fireSSLServerAuthentication(byte[] certEncoded,
      String certSubject,
      String certIssuer,
      String certSerialNumber,
      boolean[] cancel) {
    if (listener != null)
      listener.fireSSLClientAuthentication("", certEncoded, certSubject, certIssuer, certSerialNumber, cancel);
  }

  public void fireSSLStatus(String message) {
    if (listener != null)
      listener.fireSSLStatus("", message);
  }
}
