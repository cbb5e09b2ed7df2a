package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Mime. Fields keep their defaults until the firing side sets them.
 */
public class MimeErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public MimeErrorEvent(Object source) {
    super(source);
  }

}
