package elvovo;

import java.util.EventObject;

/**
 * Data for connectionStatus. The numbers stay 0, the other fields stay null until the firing side
 * sets them.
 */
public class XmppsConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public XmppsConnectionStatusEvent(Object source) {
    super(source);
  }

}
