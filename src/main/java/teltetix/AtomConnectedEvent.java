package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Atom. Fields keep their defaults until the firing side sets them.
 */
public class AtomConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public AtomConnectedEvent(Object source) {
    super(source);
  }

}
