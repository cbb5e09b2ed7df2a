package teltetix;

import java.util.EventObject;

/**
 * Data for the IgnorableWhitespace event of Xmlp. Fields keep their defaults until the firing side sets them.
 */
public class XmlpIgnorableWhitespaceEvent extends EventObject {
  public String text = null;

  public XmlpIgnorableWhitespaceEvent(Object source) {
    super(source);
  }

}
