package teltetix;

import java.util.EventObject;

/**
 * Data for the PI event of Xmlp. Fields keep their defaults until the firing side sets them.
 */
public class XmlpPIEvent extends EventObject {
  public String text = null;

  public XmlpPIEvent(Object source) {
    super(source);
  }

}
