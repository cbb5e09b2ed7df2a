package teltetix;

import java.util.EventObject;

/**
 * Data for the Header event of Pop. Fields keep their defaults until the firing side sets them.
 */
public class PopHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public PopHeaderEvent(Object source) {
    super(source);
  }

}
