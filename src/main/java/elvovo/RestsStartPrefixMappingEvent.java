package elvovo;

import java.util.EventObject;

/**
 * Event pairing a namespace prefix with its URI; both start null until assigned.
 */
public class RestsStartPrefixMappingEvent extends EventObject {

  /**
   * A string containing the prefix (the empty string means the default).
   */
  public String prefix = null;

  /**
   * A string containing the namespace URI.
   */
  public String URI = null;

  public RestsStartPrefixMappingEvent(Object source) {
    super(source);
  }
}
