package teltetix;

import java.util.EventObject;

/**
 * Data for the StartTransfer event of Htmlmailer. Fields keep their defaults until the firing side sets them.
 */
public class HtmlmailerStartTransferEvent extends EventObject {
  public int direction = 0;

  public HtmlmailerStartTransferEvent(Object source) {
    super(source);
  }

}
