/*
 * Event whose public direction field stays 0 until the firer sets it.
 */
package elvovo;

public class SmtpsEndTransferEvent extends java.util.EventObject {
  public int direction;

  public SmtpsEndTransferEvent(Object source) {
    super(source);
    direction = 0;
  }
}
