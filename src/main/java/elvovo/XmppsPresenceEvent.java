package elvovo;

import java.util.EventObject;

/**
 * Data for presence. The numbers stay 0, the other fields stay null until the firing side sets
 * them.
 */
public class XmppsPresenceEvent extends EventObject {
  public String user = null;
  public String domain = null;
  public String resource = null;
  public int availability = 0;
  public String status = null;

  public XmppsPresenceEvent(Object source) {
    super(source);
  }

}
