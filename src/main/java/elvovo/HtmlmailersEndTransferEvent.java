/*
 * Event object that carries its source and a public direction field, which defaults to 0.
 */
package elvovo;

public class HtmlmailersEndTransferEvent extends java.util.EventObject {

  public int direction = 0;

  public HtmlmailersEndTransferEvent(Object source) {
    super(source);
  }

}
