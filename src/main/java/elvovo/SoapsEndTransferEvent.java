/*
 * Event carrying a direction value, zero unless the sender sets it.
 */
package elvovo;

public class SoapsEndTransferEvent extends java.util.EventObject {

  public int direction;

  public SoapsEndTransferEvent(Object source) {
    super(source);
    direction = 0;
  }

}
