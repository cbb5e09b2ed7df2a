package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Filemailer. Fields keep their defaults until the firing side sets them.
 */
public class FilemailerErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public FilemailerErrorEvent(Object source) {
    super(source);
  }

}
