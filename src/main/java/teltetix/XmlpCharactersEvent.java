package teltetix;

import java.util.EventObject;

/**
 * Data for the Characters event of Xmlp. Fields keep their defaults until the firing side sets them.
 */
public class XmlpCharactersEvent extends EventObject {
  public byte[] text = null;

  public XmlpCharactersEvent(Object source) {
    super(source);
  }

}
