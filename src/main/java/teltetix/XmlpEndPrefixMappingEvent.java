package teltetix;

import java.util.EventObject;

/**
 * Data for the EndPrefixMapping event of Xmlp. Fields keep their defaults until the firing side sets them.
 */
public class XmlpEndPrefixMappingEvent extends EventObject {
  public String prefix = null;

  public XmlpEndPrefixMappingEvent(Object source) {
    super(source);
  }

}
