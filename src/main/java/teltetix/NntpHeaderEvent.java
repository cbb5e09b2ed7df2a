package teltetix;

import java.util.EventObject;

/**
 * Data for the Header event of Nntp. Fields keep their defaults until the firing side sets them.
 */
public class NntpHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public NntpHeaderEvent(Object source) {
    super(source);
  }

}
