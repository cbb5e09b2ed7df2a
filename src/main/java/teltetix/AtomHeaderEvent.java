package teltetix;

import java.util.EventObject;

/**
 * Data for the Header event of Atom. Fields keep their defaults until the firing side sets them.
 */
public class AtomHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public AtomHeaderEvent(Object source) {
    super(source);
  }

}
