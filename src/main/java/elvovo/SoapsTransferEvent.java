/*
 * Progress event with direction, byte count and percent done, each zero until set.
 */
package elvovo;

public class SoapsTransferEvent extends java.util.EventObject {

  public int direction;
  public long bytesTransferred;
  public int percentDone;

  public SoapsTransferEvent(Object source) {
    super(source);
    direction = 0;
    bytesTransferred = 0l;
    percentDone = 0;
  }

}
