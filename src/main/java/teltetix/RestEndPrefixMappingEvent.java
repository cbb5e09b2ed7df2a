package teltetix;

import java.util.EventObject;

/**
 * Data for the EndPrefixMapping event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestEndPrefixMappingEvent extends EventObject {
  public String prefix = null;

  public RestEndPrefixMappingEvent(Object source) {
    super(source);
  }

}
