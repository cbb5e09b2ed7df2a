package elvovo;

import java.util.EventObject;

/**
 * Data for mailboxList. The other fields stay null until the firing side sets them.
 */
public class ImapsMailboxListEvent extends EventObject {
  public String mailbox = null;
  public String separator = null;
  public String flags = null;

  public ImapsMailboxListEvent(Object source) {
    super(source);
  }

}
