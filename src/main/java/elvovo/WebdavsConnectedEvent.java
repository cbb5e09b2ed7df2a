package elvovo;

import java.util.EventObject;

/**
 * Data for connected. The numbers stay 0, the other fields stay null until the firing side sets
 * them.
 */
public class WebdavsConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public WebdavsConnectedEvent(Object source) {
    super(source);
  }

}
