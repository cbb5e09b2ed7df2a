/*
 * Event object reporting transfer progress through public direction, byte-count and percent
 * fields, all of which start at zero.
 */
package elvovo;

public class HtmlmailersTransferEvent extends java.util.EventObject {

  public int direction = 0;
  public long bytesTransferred = 0L;
  public int percentDone = 0;


  public HtmlmailersTransferEvent(Object source) {
    super(source);
  }

}
