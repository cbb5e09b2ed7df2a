package elvovo;

import java.util.EventObject;

/**
 * Data for storeList. The other fields stay null until the firing side sets them.
 */
public class CertmgrStoreListEvent extends EventObject {
  public String certStore = null;

  public CertmgrStoreListEvent(Object source) {
    super(source);
  }

}
