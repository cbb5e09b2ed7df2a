package teltetix;

import java.util.EventObject;

/**
 * Data for the MailboxList event of Imap. Fields keep their defaults until the firing side sets them.
 */
public class ImapMailboxListEvent extends EventObject {
  public String mailbox = null;
  public String separator = null;
  public String flags = null;

  public ImapMailboxListEvent(Object source) {
    super(source);
  }

}
