package teltetix;

import java.util.EventObject;

/**
 * Data for the Meta event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestMetaEvent extends EventObject {
  public String text = null;

  public RestMetaEvent(Object source) {
    super(source);
  }

}
