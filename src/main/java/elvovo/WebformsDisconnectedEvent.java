package elvovo;

import java.util.EventObject;

/**
 * Data for disconnected. The numbers stay 0, the other fields stay null until the firing side sets
 * them.
 */
public class WebformsDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public WebformsDisconnectedEvent(Object source) {
    super(source);
  }

}
