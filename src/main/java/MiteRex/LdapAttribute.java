package MiteRex;

/**
 * One attribute value of an LDAP entry or modification: the attribute type (empty for a further value
 * of the attribute before it), its value and the modification operation (0 add, 1 delete, 2 replace).
 */
public class LdapAttribute implements Cloneable {
  public String attributeType = "";
  public byte[] value = ProtocolBase.EMPTY_BYTES;
  public int modOp = 0;

  public LdapAttribute() {
  }

  public LdapAttribute(String attributeType) {
    this.attributeType = attributeType;
  }

  public LdapAttribute(String attributeType, String value) {
    this(attributeType, value, 0);
  }

  public LdapAttribute(String attributeType, String value, int modOp) {
    this(attributeType, StringUtil.utf8Bytes(value), modOp);
  }

  public LdapAttribute(String attributeType, byte[] value, int modOp) {
    this.attributeType = attributeType;
    this.value = value;
    this.modOp = modOp;
  }

  public void setModOp(int modOp) {
    this.modOp = modOp;
  }

  public void setValue(byte[] data, int offset, int length) {
    value = new byte[length];
    System.arraycopy(data, offset, value, 0, length);
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
