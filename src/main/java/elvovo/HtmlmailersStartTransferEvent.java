/*
 * Event object that carries its source and a public direction field, which defaults to 0.
 */
package elvovo;

public class HtmlmailersStartTransferEvent extends java.util.EventObject {

  public int direction = 0;

  public HtmlmailersStartTransferEvent(Object source) {
    super(source);
  }

}
