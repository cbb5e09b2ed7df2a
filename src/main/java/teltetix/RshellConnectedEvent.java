package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Rshell. Fields keep their defaults until the firing side sets them.
 */
public class RshellConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public RshellConnectedEvent(Object source) {
    super(source);
  }

}
