package teltetix;

import java.util.EventObject;

/**
 * Data for the StartElement event of Xmlp. Fields keep their defaults until the firing side sets them.
 */
public class XmlpStartElementEvent extends EventObject {
  public String namespace = null;
  public String element = null;
  public String QName = null;
  public boolean isEmpty = false;

  public XmlpStartElementEvent(Object source) {
    super(source);
  }

}
