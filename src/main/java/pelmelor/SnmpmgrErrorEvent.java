package pelmelor;

import java.util.EventObject;

/**
 * Plain public fields that stay zero, null or false until the firing code fills them in.
 */
public class SnmpmgrErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public SnmpmgrErrorEvent(Object source) {
    super(source);
  }
}
