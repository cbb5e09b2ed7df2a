package elvovo;

import java.util.EventObject;

/**
 * Data for groupSearch. The numbers stay 0, the other fields stay null until the firing side sets
 * them.
 */
public class NntpsGroupSearchEvent extends EventObject {
  public int articleNumber = 0;
  public String header = null;

  public NntpsGroupSearchEvent(Object source) {
    super(source);
  }

}
