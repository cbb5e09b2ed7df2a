/*
 * Wraps a ByteData whose name holds the extension's OID and whose data holds its value; both
 * getters read straight from it.
 */
package elvovo;

import EvnoTo.ByteData;

/**
  A certificate extension.
   */
public class CertExtension implements Cloneable{
  public ByteData extension = null;

  public CertExtension(String OID, byte[] value) {
    // The byte array is cloned, so later changes the caller makes do not reach the extension; a
    // null value stays null.
    extension = new ByteData(OID, value  == null ? null : value.clone());
  }

  /**
   * Keeps x itself, so the caller and this extension share the same ByteData.
   */
  public CertExtension (ByteData x) {
    extension = x;
  }

  /**
    The extension's object identifier.
    
    <i>(Read-only)</i>
    */
  public String getOID() { return extension.name; }


  /**
    The extension's value.
    
    <i>(Read-only)</i>
    */
  public byte[] getValue() { return extension.data; }

  public Object clone() throws CloneNotSupportedException {
    // The copy gets its own ByteData, produced by ByteData.clone.
    return (Object) (new CertExtension((ByteData)(extension.clone())));
  }
}
