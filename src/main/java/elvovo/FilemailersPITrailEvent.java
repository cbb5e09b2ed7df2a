package elvovo;

import java.util.EventObject;

/**
 * Data for PITrail. The numbers stay 0, the other fields stay null until the firing side sets
 * them.
 */
public class FilemailersPITrailEvent extends EventObject {
  public int direction = 0;
  public String message = null;

  public FilemailersPITrailEvent(Object source) {
    super(source);
  }

}
