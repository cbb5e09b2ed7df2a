package elvovo;

import java.util.EventObject;

/**
 * Event carrying processing instructions; text stays null until assigned.
 */
public class RestsPIEvent extends EventObject {

  /**
   * A string containing the processing instructions.<br>
   */
  public String text = null;

  public RestsPIEvent(Object source) {
    super(source);
  }
}
