package elvovo;

import java.util.EventObject;

/**
 * Data for header. The other fields stay null until the firing side sets them.
 */
public class RsssHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public RsssHeaderEvent(Object source) {
    super(source);
  }

}
