package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Atom. Fields keep their defaults until the firing side sets them.
 */
public class AtomErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public AtomErrorEvent(Object source) {
    super(source);
  }

}
