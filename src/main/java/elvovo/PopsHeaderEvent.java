package elvovo;

import java.util.EventObject;

/**
 * Data for header. The other fields stay null until the firing side sets them.
 */
public class PopsHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public PopsHeaderEvent(Object source) {
    super(source);
  }

}
