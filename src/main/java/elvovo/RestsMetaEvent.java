package elvovo;

import java.util.EventObject;

/**
 * Event object carrying a meta value; text stays null until assigned.
 */
public class RestsMetaEvent extends EventObject {

  /**
   * A string containing the <meta> value.<br>
   */
  public String text = null;

  public RestsMetaEvent(Object source) {
    super(source);
  }
}
