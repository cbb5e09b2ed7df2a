package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Certmgr component, one method per event; each gets its data as public fields
 * on the event object. DefaultCertmgrEventListener implements every method as a no-op.
 */
public interface CertmgrEventListener extends EventListener {
  public void certChain(CertmgrCertChainEvent e);
  public void certList(CertmgrCertListEvent e);
  public void error(CertmgrErrorEvent e);
  public void keyList(CertmgrKeyListEvent e);
  public void storeList(CertmgrStoreListEvent e);
}
