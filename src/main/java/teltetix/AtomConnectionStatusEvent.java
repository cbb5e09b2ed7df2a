package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Atom. Fields keep their defaults until the firing side sets them.
 */
public class AtomConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public AtomConnectionStatusEvent(Object source) {
    super(source);
  }

}
