package MiteRex;

/**
 * One mailbox of an IMAP LIST reply.
 */
public class MailboxInfo implements Cloneable {
  public String name = "";
  public String separator = "";
  public String flags = "";

  public MailboxInfo() {
  }

  public MailboxInfo(String name, String separator, String flags) {
    this.name = name;
    this.separator = separator;
    this.flags = flags;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
