package EvnoTo;

/**
 * A message recipient: display name, address, the options sent after RCPT TO, and its type
 * (0 To, 1 Cc, 2 Bcc).
 */
public class Recipient extends RecordBase {

  public String name = "";
  public String address = "";
  public String options = "";
  public int recipientType = 0;

  public Recipient() {
  }

  public Recipient(String address) {
    this("", address, "", 0);
  }

  public Recipient(String address, int recipientType) {
    this("", address, "", recipientType);
  }

  public Recipient(String name, String address, String options, int recipientType) {
    this.name = StringUtil.nullToEmpty(name);
    this.address = StringUtil.nullToEmpty(address);
    this.options = StringUtil.nullToEmpty(options);
    this.recipientType = recipientType;
  }

  /** "name <address>", or the address alone. */
  public String toString() {
    return name.length() > 0 ? name + " <" + address + ">" : address;
  }
}
