package teltetix;

import java.util.EventObject;

/**
 * Data for the EndElement event of Xmlp. Fields keep their defaults until the firing side sets them.
 */
public class XmlpEndElementEvent extends EventObject {
  public String namespace = null;
  public String element = null;
  public String QName = null;
  public boolean isEmpty = false;

  public XmlpEndElementEvent(Object source) {
    super(source);
  }

}
