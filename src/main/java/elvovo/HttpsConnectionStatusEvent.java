package elvovo;

import java.util.EventObject;

/**
 * Data for connectionStatus. The numbers stay 0, the other fields stay null until the firing side
 * sets them.
 */
public class HttpsConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public HttpsConnectionStatusEvent(Object source) {
    super(source);
  }

}
