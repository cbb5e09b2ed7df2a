package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Xmpp. Fields keep their defaults until the firing side sets them.
 */
public class XmppErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public XmppErrorEvent(Object source) {
    super(source);
  }

}
