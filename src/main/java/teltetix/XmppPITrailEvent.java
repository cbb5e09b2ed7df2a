package teltetix;

import java.util.EventObject;

/**
 * Data for the PITrail event of Xmpp. Fields keep their defaults until the firing side sets them.
 */
public class XmppPITrailEvent extends EventObject {
  public int direction = 0;
  public String pi = null;

  public XmppPITrailEvent(Object source) {
    super(source);
  }

}
