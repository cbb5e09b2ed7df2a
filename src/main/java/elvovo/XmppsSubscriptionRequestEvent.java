package elvovo;

import java.util.EventObject;

/**
 * Data for subscriptionRequest. The flags stay false, the other fields stay null until the firing
 * side sets them.
 */
public class XmppsSubscriptionRequestEvent extends EventObject {
  public String from = null;
  public String domain = null;
  public boolean accept = false;

  public XmppsSubscriptionRequestEvent(Object source) {
    super(source);
  }

}
