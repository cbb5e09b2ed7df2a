package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Xmlp. Fields keep their defaults until the firing side sets them.
 */
public class XmlpErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public XmlpErrorEvent(Object source) {
    super(source);
  }

}
