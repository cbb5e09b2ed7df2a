package elvovo;

import java.util.EventObject;

/**
 * Data for certChain. The numbers stay 0, the other fields stay null until the firing side sets
 * them.
 */
public class CertmgrCertChainEvent extends EventObject {
  public byte[] certEncoded = null;
  public String certSubject = null;
  public String certIssuer = null;
  public String certSerialNumber = null;
  public int trustStatus = 0;
  public int trustInfo = 0;

  public CertmgrCertChainEvent(Object source) {
    super(source);
  }

}
