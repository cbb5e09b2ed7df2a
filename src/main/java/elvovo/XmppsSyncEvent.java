package elvovo;

import java.util.EventObject;

/**
 * Data for sync. It carries no fields; the event itself is the news.
 */
public class XmppsSyncEvent extends EventObject {
  public XmppsSyncEvent(Object source) {
    super(source);
  }

}
