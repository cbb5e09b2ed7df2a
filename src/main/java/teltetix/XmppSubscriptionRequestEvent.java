package teltetix;

import java.util.EventObject;

/**
 * Data for the SubscriptionRequest event of Xmpp. Fields keep their defaults until the firing side sets them.
 */
public class XmppSubscriptionRequestEvent extends EventObject {
  public String from = null;
  public String domain = null;
  public boolean accept = false;

  public XmppSubscriptionRequestEvent(Object source) {
    super(source);
  }

}
