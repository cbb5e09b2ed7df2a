/*
 * Progress event whose public direction, bytesTransferred and percentDone fields stay zero until
 * filled in.
 */
package elvovo;

public class SmtpsTransferEvent extends java.util.EventObject {
  public int direction;
  public long bytesTransferred;
  public int percentDone;

  public SmtpsTransferEvent(Object source) {
    super(source);
    direction = 0;
    bytesTransferred = 0;
    percentDone = 0;
  }
}
