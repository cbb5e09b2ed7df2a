package pelmelor;

import java.util.EventObject;

/**
 * Plain public fields that stay zero, null or false until the firing code fills them in.
 */
public class SnmpmgrHashPasswordEvent extends EventObject {
  public String password = null;
  public int authAlgorithm = 0;
  public String hash = null;

  public SnmpmgrHashPasswordEvent(Object source) {
    super(source);
  }
}
