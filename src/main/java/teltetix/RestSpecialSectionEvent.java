package teltetix;

import java.util.EventObject;

/**
 * Data for the SpecialSection event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestSpecialSectionEvent extends EventObject {
  public String sectionId = null;
  public String text = null;

  public RestSpecialSectionEvent(Object source) {
    super(source);
  }

}
