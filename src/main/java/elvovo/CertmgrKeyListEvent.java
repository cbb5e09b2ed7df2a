package elvovo;

import java.util.EventObject;

/**
 * Data for keyList. The numbers stay 0, the other fields stay null until the firing side sets
 * them.
 */
public class CertmgrKeyListEvent extends EventObject {
  public String keyContainer = null;
  public int keyType = 0;
  public String algId = null;
  public int keyLen = 0;

  public CertmgrKeyListEvent(Object source) {
    super(source);
  }

}
