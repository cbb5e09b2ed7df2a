/*
 * Empty-bodied CertmgrEventListener that a subclass can extend to handle only selected certificate
 * events.
 */
package elvovo;

public class DefaultCertmgrEventListener implements CertmgrEventListener {

  public DefaultCertmgrEventListener() { }

   public void certChain(CertmgrCertChainEvent e) { }
   public void certList(CertmgrCertListEvent e) { }
   public void error(CertmgrErrorEvent e) { }
   public void keyList(CertmgrKeyListEvent e) { }
   public void storeList(CertmgrStoreListEvent e) { }
}
