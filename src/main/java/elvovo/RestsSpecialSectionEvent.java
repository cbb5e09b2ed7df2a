package elvovo;

import java.util.EventObject;

/**
 * Event carrying a special section's type and text; both start null.
 */
public class RestsSpecialSectionEvent extends EventObject {

  /**
   * The type of special section.
   */
  public String sectionId = null;

  /**
   * The text of the special section.
   */
  public String text = null;

  public RestsSpecialSectionEvent(Object source) {
    super(source);
  }
}
