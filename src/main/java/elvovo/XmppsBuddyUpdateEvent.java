package elvovo;

import java.util.EventObject;

/**
 * Data for buddyUpdate. The numbers stay 0 until the firing side sets them.
 */
public class XmppsBuddyUpdateEvent extends EventObject {
  public int buddyIdx = 0;

  public XmppsBuddyUpdateEvent(Object source) {
    super(source);
  }

}
