package elvovo;

import java.util.EventObject;

/**
 * Data for redirect. The flags stay false, the other fields stay null until the firing side sets
 * them.
 */
public class WebuploadsRedirectEvent extends EventObject {
  public String location = null;
  public boolean accept = false;

  public WebuploadsRedirectEvent(Object source) {
    super(source);
  }

}
