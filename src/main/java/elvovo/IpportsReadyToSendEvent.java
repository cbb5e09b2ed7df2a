package elvovo;

import java.util.EventObject;

/**
 * Data for readyToSend. It carries no fields; the event itself is the news.
 */
public class IpportsReadyToSendEvent extends EventObject {
  public IpportsReadyToSendEvent(Object source) {
    super(source);
  }

}
