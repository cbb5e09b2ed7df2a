package elvovo;

import java.util.EventObject;

/**
 * Event carrying the server certificate's details; accept defaults to false and status to null.
 */
public class RestsSSLServerAuthenticationEvent extends EventObject {

  /**
   * The certificate's contents.
   */
  public byte[] certEncoded = null;

  /**
   * The certificate's subject.
   */
  public String certSubject = null;

  /**
   * The name of the certificate's issuer.
   */
  public String certIssuer = null;

  public String status = null;

  /**
   * Whether to accept the server certificate.
   */
  public boolean accept = false;

  public RestsSSLServerAuthenticationEvent(Object source) {
    super(source);
  }
}
