package MiteRex;

/**
 * EmailAddress is used for storing information about an email address.
 * The displayName, address, and comment fields specify respectively the
 * name of the address owner, the email address, and any comments
 * associated with the email address. Information is merely held in this
 * class and never validated for correctness.
 */

public class EmailAddress extends AddressBase implements Cloneable {
  /**
   * Type value for bcc recipients.
   */
  public static final int TYPE_BCC = 2;

  /**
   * Type value for cc recipients.
   */
  public static final int TYPE_CC = 1;

  /**
   * Type value for to recipients.
   */
  public static final int TYPE_TO = 0;

  /**
   * The name of the recipient.
   */
  public String displayName = "";

  /**
   * The email address.
   */
  public String address = "";

  /**
   * Any associated comments.
   */
  public String comment = "";

  /**
   * The recipient type.
   */
  public int type = TYPE_TO;

  public EmailAddress() {
    // All text fields default to "", and the type defaults to TYPE_TO.
    this("", "", "", TYPE_TO);
  }

  /**
   * Creates an instance of the EmailAddress class.
   * @param address String
   */
  public EmailAddress(String address) {
    this("", address, "", TYPE_TO);
  }

  /**
   * Creates an instance of the EmailAddress class.
   * @param address String
   * @param type int
   */
  public EmailAddress(String address, int type) {
    this("", address, "", type);
  }

  /**
   * Creates an instance of the EmailAddress class.
   * @param displayName String
   * @param address String
   * @param comment String
   * @param type int
   */
  public EmailAddress(String displayName, String address, String comment, int type) {
    this.displayName = displayName;
    this.address = address;
    this.comment = comment;
    this.type = type;
  }

  /**
   * Returns a combined displayName &lt;address&gt; string.
   * @return a combined displayName &lt;address&gt; string.
   */
  public String toDisplayString() {
    if(displayName.length() > 0) return "\"" + displayName + "\" <" + address + ">";
    else return address;
  }

  /**
   * Returns whether or not the given object is equal.
   * @param obj Object
   * @return boolean
   */
  public boolean equals(Object obj) {
    if(obj instanceof EmailAddress) {
      EmailAddress cmp = (EmailAddress)obj;
      // Only the address (case-sensitive) and the type are compared. The display name and comment
      // do not affect equality.
      return address.equals(cmp.address) && type == cmp.type;
    }
    else return false;
  }

  /**
   * Returns a hash code consistent with equals.
   * @return int
   */
  public int hashCode() {
    return (address == null ? 0 : address.hashCode()) * 31 + type;
  }
}
