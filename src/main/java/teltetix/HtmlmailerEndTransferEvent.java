package teltetix;

import java.util.EventObject;

/**
 * Data for the EndTransfer event of Htmlmailer. Fields keep their defaults until the firing side sets them.
 */
public class HtmlmailerEndTransferEvent extends EventObject {
  public int direction = 0;

  public HtmlmailerEndTransferEvent(Object source) {
    super(source);
  }

}
