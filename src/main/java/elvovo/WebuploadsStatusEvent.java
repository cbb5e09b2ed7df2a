package elvovo;

import java.util.EventObject;

/**
 * Data for status. The numbers stay 0, the other fields stay null until the firing side sets them.
 */
public class WebuploadsStatusEvent extends EventObject {
  public String HTTPVersion = null;
  public int statusCode = 0;
  public String description = null;

  public WebuploadsStatusEvent(Object source) {
    super(source);
  }

}
