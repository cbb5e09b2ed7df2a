package teltetix;

import java.util.EventObject;

/**
 * Data for the GroupSearch event of Nntp. Fields keep their defaults until the firing side sets them.
 */
public class NntpGroupSearchEvent extends EventObject {
  public int articleNumber = 0;
  public String header = null;

  public NntpGroupSearchEvent(Object source) {
    super(source);
  }

}
