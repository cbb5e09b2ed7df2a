package elvovo;

import java.util.EventObject;

/**
 * Data for header. The other fields stay null until the firing side sets them.
 */
public class NntpsHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public NntpsHeaderEvent(Object source) {
    super(source);
  }

}
