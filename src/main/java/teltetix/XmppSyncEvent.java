package teltetix;

import java.util.EventObject;

/**
 * Data for the Sync event of Xmpp. Fields keep their defaults until the firing side sets them.
 */
public class XmppSyncEvent extends EventObject {

  public XmppSyncEvent(Object source) {
    super(source);
  }

}
