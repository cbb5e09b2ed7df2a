package elvovo;

import java.util.EventObject;

/**
 * Data for header. The other fields stay null until the firing side sets them.
 */
public class WebuploadsHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public WebuploadsHeaderEvent(Object source) {
    super(source);
  }

}
