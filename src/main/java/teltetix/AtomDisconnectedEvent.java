package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Atom. Fields keep their defaults until the firing side sets them.
 */
public class AtomDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public AtomDisconnectedEvent(Object source) {
    super(source);
  }

}
