package teltetix;

import java.util.EventObject;

/**
 * Data for the Progress event of Mime. Fields keep their defaults until the firing side sets them.
 */
public class MimeProgressEvent extends EventObject {
  public int percentDone = 0;

  public MimeProgressEvent(Object source) {
    super(source);
  }

}
