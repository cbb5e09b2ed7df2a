package teltetix;

import java.util.EventObject;

/**
 * Data for the Status event of Atom. Fields keep their defaults until the firing side sets them.
 */
public class AtomStatusEvent extends EventObject {
  public String HTTPVersion = null;
  public int statusCode = 0;
  public String description = null;

  public AtomStatusEvent(Object source) {
    super(source);
  }

}
