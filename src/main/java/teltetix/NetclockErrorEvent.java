package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Netclock. Fields keep their defaults until the firing side sets them.
 */
public class NetclockErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public NetclockErrorEvent(Object source) {
    super(source);
  }

}
