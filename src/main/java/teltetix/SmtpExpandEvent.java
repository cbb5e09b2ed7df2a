package teltetix;

import java.util.EventObject;

/**
 * Data for the Expand event of Smtp. Fields keep their defaults until the firing side sets them.
 */
public class SmtpExpandEvent extends EventObject {
  public String address = null;

  public SmtpExpandEvent(Object source) {
    super(source);
  }

}
