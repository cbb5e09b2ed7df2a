package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Mcast. Fields keep their defaults until the firing side sets them.
 */
public class McastErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public McastErrorEvent(Object source) {
    super(source);
  }

}
