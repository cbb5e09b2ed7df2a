package teltetix;

import java.util.EventObject;

/**
 * Data for the Characters event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestCharactersEvent extends EventObject {
  public byte[] text = null;

  public RestCharactersEvent(Object source) {
    super(source);
  }

}
