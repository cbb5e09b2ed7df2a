package teltetix;

import java.util.EventObject;

/**
 * Data for the MessageStatus event of Smpp. Fields keep their defaults until the firing side sets them.
 */
public class SmppMessageStatusEvent extends EventObject {
  public String messageId = null;
  public int messageState = 0;
  public int messageError = 0;
  public String finalDate = null;

  public SmppMessageStatusEvent(Object source) {
    super(source);
  }

}
