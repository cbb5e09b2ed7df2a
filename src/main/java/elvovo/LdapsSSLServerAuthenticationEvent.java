package elvovo;

import java.util.EventObject;

/**
 * Data for SSLServerAuthentication. The flags stay false, the other fields stay null until the
 * firing side sets them.
 */
public class LdapsSSLServerAuthenticationEvent extends EventObject {
  public byte[] certEncoded = null;
  public String certSubject = null;
  public String certIssuer = null;
  public String status = null;
  public boolean accept = false;

  public LdapsSSLServerAuthenticationEvent(Object source) {
    super(source);
  }

}
