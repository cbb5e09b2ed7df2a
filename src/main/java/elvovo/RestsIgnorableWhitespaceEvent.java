package elvovo;

import java.util.EventObject;

/**
 * Event object carrying ignorable whitespace; text stays null until assigned.
 */
public class RestsIgnorableWhitespaceEvent extends EventObject {

  /**
   * A string containing the whitespace characters.
   */
  public String text = null;

  public RestsIgnorableWhitespaceEvent(Object source) {
    super(source);
  }
}
