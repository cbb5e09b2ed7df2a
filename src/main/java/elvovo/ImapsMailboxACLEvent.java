package elvovo;

import java.util.EventObject;

/**
 * Data for mailboxACL. The other fields stay null until the firing side sets them.
 */
public class ImapsMailboxACLEvent extends EventObject {
  public String mailbox = null;
  public String user = null;
  public String rights = null;

  public ImapsMailboxACLEvent(Object source) {
    super(source);
  }

}
