package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Xmpp. Fields keep their defaults until the firing side sets them.
 */
public class XmppDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public XmppDisconnectedEvent(Object source) {
    super(source);
  }

}
