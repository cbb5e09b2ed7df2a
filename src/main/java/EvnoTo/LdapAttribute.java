package EvnoTo;

/** An LDAP attribute value: its type name (empty: another value of the attribute before), value and modify operation. */
public class LdapAttribute extends RecordBase {

  public String name = "";
  public byte[] value = ByteConstants.EMPTY;
  /** The modify operation: 0 add, 1 delete, 2 replace. */
  public int type = 0;

  public LdapAttribute() {
  }

  public LdapAttribute(String name) {
    this(name, ByteConstants.EMPTY, 0);
  }

  public LdapAttribute(String name, String value) {
    this(name, StringUtil.utf8Bytes(value), 0);
  }

  public LdapAttribute(String name, String value, int type) throws TelteTixException {
    this(name, StringUtil.utf8Bytes(value), type);
  }

  public LdapAttribute(String name, byte[] value, int type) {
    this.name = StringUtil.nullToEmpty(name);
    this.value = value == null ? ByteConstants.EMPTY : value;
    this.type = type;
  }

  public void setModOp(int type) throws TelteTixException {
    if (type < 0 || type > 2) throw new TelteTixException(202, "Invalid modify operation.");
    this.type = type;
  }

  public void setValue(byte[] value, int offset, int length) {
    this.value = StringUtil.subArray(value, offset, length);
  }
}
