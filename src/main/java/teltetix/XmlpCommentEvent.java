package teltetix;

import java.util.EventObject;

/**
 * Data for the Comment event of Xmlp. Fields keep their defaults until the firing side sets them.
 */
public class XmlpCommentEvent extends EventObject {
  public String text = null;

  public XmlpCommentEvent(Object source) {
    super(source);
  }

}
