package teltetix;

import java.util.EventObject;

/**
 * Data for the Header event of Mime. Fields keep their defaults until the firing side sets them.
 */
public class MimeHeaderEvent extends EventObject {
  public int partIndex = 0;
  public String field = null;
  public byte[] value = null;

  public MimeHeaderEvent(Object source) {
    super(source);
  }

}
