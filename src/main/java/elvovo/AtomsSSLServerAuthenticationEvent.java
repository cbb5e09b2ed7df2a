/*
 * Carries the server certificate bytes, subject, issuer and validity status to
 * AtomsEventListener.SSLServerAuthentication, along with an accept flag that starts false.
 */
package elvovo;

import java.util.EventObject;

public class AtomsSSLServerAuthenticationEvent extends EventObject {
  public byte[] certEncoded = null;
  public String certSubject = null;
  public String certIssuer = null;
  public String status = null;
  public boolean accept = false;

  public AtomsSSLServerAuthenticationEvent(Object source) {
    super(source);
  }

}
