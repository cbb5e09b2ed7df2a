/*
 * Wraps a MailboxInfo record and exposes its flags, name and separator through read-only getters.
 */
package teltetix;

import MiteRex.MailboxInfo;

public class Mailbox implements Cloneable {

  public MailboxInfo data = null;

  public Mailbox()
  {
    data = new MailboxInfo();
  }

  /**
   * Keeps the given record itself, so both references see the same changes.
   */
  public Mailbox(MailboxInfo aMI){
    data = aMI;
  }

  public String getFlags() {
    return data.flags;
  }

  public String getName() {
    return data.name;
  }

  public String getSeparator() {
    return data.separator;
  }

  /**
   * Wraps a clone of the record, so the copy does not share its record with this one.
   */
  public Object clone() throws CloneNotSupportedException {
    return new Mailbox((MailboxInfo)(data.clone()));
  }

}
