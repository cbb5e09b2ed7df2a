package teltetix;

import java.util.EventObject;

/**
 * Data for the Meta event of Xmlp. Fields keep their defaults until the firing side sets them.
 */
public class XmlpMetaEvent extends EventObject {
  public String text = null;

  public XmlpMetaEvent(Object source) {
    super(source);
  }

}
