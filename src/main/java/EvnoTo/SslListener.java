package EvnoTo;

/**
 * An event listener interface for listening to SSL-related events.
 */
public interface SslListener {

  /**
   * Fired when the SSL negotiation requests client authentication.
   * 
   * @param host the host to which the request was made
   * @param certEncoded the encoded certificate
   * @param certSubject The certificate's subject
   * @param certIssuer The certificate issuer subject
   * @param certSerialNumber The certificate's serial number
   * @param statusCode an out parameter set by the listener
   */
  public void fireSSLClientAuthentication(String host, byte[] certEncoded, String certSubject, String certIssuer, String certSerialNumber, boolean[] statusCode);

  /**
   * Reports the status of the SSL negotiation.
   *
   * @param host the host to which the message pertains
   * @param message the status message
   */
  public void fireSSLStatus(String host, String message);


}
