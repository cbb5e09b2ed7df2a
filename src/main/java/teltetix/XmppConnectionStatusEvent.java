package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Xmpp. Fields keep their defaults until the firing side sets them.
 */
public class XmppConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public XmppConnectionStatusEvent(Object source) {
    super(source);
  }

}
