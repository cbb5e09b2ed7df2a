package teltetix;

import java.util.EventObject;

/**
 * Data for the Comment event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestCommentEvent extends EventObject {
  public String text = null;

  public RestCommentEvent(Object source) {
    super(source);
  }

}
