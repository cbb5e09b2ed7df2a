/*
 * Event carrying a direction value, zero unless the sender sets it.
 */
package elvovo;

public class SoapsStartTransferEvent extends java.util.EventObject {

  public int direction;

  public SoapsStartTransferEvent(Object source) {
    super(source);
    direction = 0;
  }

}
