package elvovo;

import java.util.EventObject;

/**
 * Data for certList. The flags stay false, the other fields stay null until the firing side sets
 * them.
 */
public class CertmgrCertListEvent extends EventObject {
  public byte[] certEncoded = null;
  public String certSubject = null;
  public String certIssuer = null;
  public String certSerialNumber = null;
  public boolean hasPrivateKey = false;

  public CertmgrCertListEvent(Object source) {
    super(source);
  }

}
