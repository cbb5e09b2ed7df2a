package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Xmpp. Fields keep their defaults until the firing side sets them.
 */
public class XmppConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public XmppConnectedEvent(Object source) {
    super(source);
  }

}
