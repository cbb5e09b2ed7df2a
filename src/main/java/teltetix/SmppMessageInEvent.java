package teltetix;

import java.util.EventObject;

/**
 * Data for the MessageIn event of Smpp. Fields keep their defaults until the firing side sets them.
 */
public class SmppMessageInEvent extends EventObject {
  public String sourceAddress = null;
  public String scheduleDeliveryTime = null;
  public String validityPeriod = null;
  public String message = null;

  public SmppMessageInEvent(Object source) {
    super(source);
  }

}
