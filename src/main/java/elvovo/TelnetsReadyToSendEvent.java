package elvovo;

import java.util.EventObject;

/**
 * Data for readyToSend. It carries no fields; the event itself is the news.
 */
public class TelnetsReadyToSendEvent extends EventObject {
  public TelnetsReadyToSendEvent(Object source) {
    super(source);
  }

}
