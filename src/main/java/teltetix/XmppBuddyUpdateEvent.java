package teltetix;

import java.util.EventObject;

/**
 * Data for the BuddyUpdate event of Xmpp. Fields keep their defaults until the firing side sets them.
 */
public class XmppBuddyUpdateEvent extends EventObject {
  public int buddyIdx = 0;

  public XmppBuddyUpdateEvent(Object source) {
    super(source);
  }

}
