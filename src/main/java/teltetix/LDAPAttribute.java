package teltetix;

import MiteRex.ControlException;
import MiteRex.LdapAttribute;

/**
 * Public wrapper over the LdapAttribute in data. Getters and setters act on that object, so
 * wrappers sharing one data object see each other's changes.
 */
public class LDAPAttribute implements Cloneable {
  /**
  * Specifies that a new value for the attributetype should be added to the attribute/value list.
  */
  public static final int amoAdd = 0;
  /**
  * Specifies that the value for the attributetype should be removed to the attribute/value list.
  */
  public static final int amoDelete = 1;
  /**
  * Specifies that all values for what ever values are present in attribute/value list should be
  * replaced with the values set for the attributetype.
  */
  public static final int amoReplace = 2;

  public LdapAttribute data = null;

  public LDAPAttribute() {
    data = new LdapAttribute();
  }

  public LDAPAttribute(String attributeType) {
    data = new LdapAttribute(attributeType);
  }

  public LDAPAttribute(String attributeType, String value) {
    data = new LdapAttribute(attributeType, value);
  }

  public LDAPAttribute(String attributeType, String value, int modOp) {
    data = new LdapAttribute(attributeType, value, modOp);
  }

  /**
   * Wraps the given object without copying it. LDAPAttributeList.decorate relies on this, so edits
   * reach the stored list element.
   */
  public LDAPAttribute(LdapAttribute data) {
    this.data = data;
  }

  /**
  * The attribute type.
  */
  public String getAttributeType() {
    return data.attributeType;
  }
  /**
  * The attribute type.
  */
  public void setAttributeType(String lpszAttributeType) throws TelteTixException {
    try {
      data.attributeType = lpszAttributeType;
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * The operation that will be performed on the value data.
  */
  public int getModOp() {
    // Expected to be one of amoAdd (0), amoDelete (1) or amoReplace (2).
    return data.modOp;
  }
  /**
  * The operation that will be performed on the value data.
  */
  public void setModOp(int iModOp) throws TelteTixException {
    try {
      data.setModOp(iModOp);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  /**
  * The data for the value of the attribute being modified.
  *
  * @return the Byte[] data
  */
  public byte[] getValue() {
  // Returns the stored array itself, while setValue(byte[]) stores a clone.
  return data.value;
  }
  /**
  * The data for the value of the attribute being modified.
  *
  * @param lpbValuesData the Byte[] data to set
  */
  public void setValue(byte[] lpbValuesData) throws TelteTixException {
    try {
      data.value = (lpbValuesData!=null) ? lpbValuesData.clone() : null;
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * The data for the value of the attribute being modified.
  */
  public void setValue(byte[] b, int iOff, int iLen) throws TelteTixException {
    try {
      data.setValue(b,iOff,iLen);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  /**
  * The data for the value of the attribute being modified.
  */
  public void setValue(String s) throws TelteTixException {
    try {
      // Encoded with the platform default charset. A null string throws NullPointerException.
      data.value = s.getBytes();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  
  /**
   * Wraps data.clone() rather than data, so the copy does not hold the same LdapAttribute
   * reference.
   */
  public Object clone() throws CloneNotSupportedException {
    return new LDAPAttribute((LdapAttribute)data.clone());
  }
}
