package teltetix;

import java.util.EventObject;

/**
 * Data for the Presence event of Xmpp. Fields keep their defaults until the firing side sets them.
 */
public class XmppPresenceEvent extends EventObject {
  public String user = null;
  public String domain = null;
  public String resource = null;
  public int availability = 0;
  public String status = null;

  public XmppPresenceEvent(Object source) {
    super(source);
  }

}
