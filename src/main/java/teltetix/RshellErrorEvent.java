package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Rshell. Fields keep their defaults until the firing side sets them.
 */
public class RshellErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public RshellErrorEvent(Object source) {
    super(source);
  }

}
