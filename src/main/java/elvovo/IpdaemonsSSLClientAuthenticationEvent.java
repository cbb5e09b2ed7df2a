package elvovo;

import java.util.EventObject;

/**
 * Event data for the SSLClientAuthentication event.
 *
 * <p>Carries the certificate received from a client connection. The {@link #accept accept}
 * field is read back after the listener returns.</p>
 **/
public class IpdaemonsSSLClientAuthenticationEvent extends EventObject {

  /**
   * The connection that produced this event.
   **/
  public String connectionId;

  /**
   * The encoded certificate received from the client.
   **/
  public byte[] certEncoded;

  /**
   * The subject of the received certificate.
   **/
  public String certSubject;

  /**
   * The issuer of the received certificate.
   **/
  public String certIssuer;

  /**
   * Status information about the received certificate.
   **/
  public String status;

  /**
   * Whether the certificate is accepted.
   **/
  public boolean accept;

  /**
   * Creates a new IpdaemonsSSLClientAuthenticationEvent event.
   **/
  public IpdaemonsSSLClientAuthenticationEvent(Object source) {
    // The source must be non-null; EventObject throws IllegalArgumentException otherwise.
    super(source);
    connectionId = null;
    certEncoded = null;
    certSubject = null;
    certIssuer = null;
    status = null;
    // Starts false, so the value read back after the listener is true only when the listener sets
    // it.
    accept = false;
  }
}
