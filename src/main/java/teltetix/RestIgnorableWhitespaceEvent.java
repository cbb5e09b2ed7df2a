package teltetix;

import java.util.EventObject;

/**
 * Data for the IgnorableWhitespace event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestIgnorableWhitespaceEvent extends EventObject {
  public String text = null;

  public RestIgnorableWhitespaceEvent(Object source) {
    super(source);
  }

}
