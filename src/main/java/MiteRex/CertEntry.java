package MiteRex;

/** A certificate held by KeyStoreImpl or Pkcs12Store, with its alias. */
public class CertEntry {
  public X509Cert x509 = null;
  public String alias = "";
}
