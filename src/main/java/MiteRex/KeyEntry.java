package MiteRex;

/** A PKCS#12 key bag as Pkcs12Store keeps it: its local key id (alias), friendly name and key info. */
public class KeyEntry {
  public String alias = "";
  public String friendlyName = "";
  public KeyInfoSubSequence keyInfo = null;
}
