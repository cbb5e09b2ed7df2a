package teltetix;

import java.util.EventObject;

/**
 * Data for the StartPrefixMapping event of Xmlp. Fields keep their defaults until the firing side sets them.
 */
public class XmlpStartPrefixMappingEvent extends EventObject {
  public String prefix = null;
  public String URI = null;

  public XmlpStartPrefixMappingEvent(Object source) {
    super(source);
  }

}
