package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Smpp. Fields keep their defaults until the firing side sets them.
 */
public class SmppErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public SmppErrorEvent(Object source) {
    super(source);
  }

}
