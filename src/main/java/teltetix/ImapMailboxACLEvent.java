package teltetix;

import java.util.EventObject;

/**
 * Data for the MailboxACL event of Imap. Fields keep their defaults until the firing side sets them.
 */
public class ImapMailboxACLEvent extends EventObject {
  public String mailbox = null;
  public String user = null;
  public String rights = null;

  public ImapMailboxACLEvent(Object source) {
    super(source);
  }

}
