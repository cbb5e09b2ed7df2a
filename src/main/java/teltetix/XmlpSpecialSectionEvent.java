package teltetix;

import java.util.EventObject;

/**
 * Data for the SpecialSection event of Xmlp. Fields keep their defaults until the firing side sets them.
 */
public class XmlpSpecialSectionEvent extends EventObject {
  public String sectionId = null;
  public String text = null;

  public XmlpSpecialSectionEvent(Object source) {
    super(source);
  }

}
