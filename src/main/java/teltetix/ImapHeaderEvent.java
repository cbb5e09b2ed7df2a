package teltetix;

import java.util.EventObject;

/**
 * Data for the Header event of Imap. Fields keep their defaults until the firing side sets them.
 */
public class ImapHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public ImapHeaderEvent(Object source) {
    super(source);
  }

}
