package teltetix;

import java.util.EventObject;

/**
 * Data for the StartPrefixMapping event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestStartPrefixMappingEvent extends EventObject {
  public String prefix = null;
  public String URI = null;

  public RestStartPrefixMappingEvent(Object source) {
    super(source);
  }

}
