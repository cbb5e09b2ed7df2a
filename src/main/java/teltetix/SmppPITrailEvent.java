package teltetix;

import java.util.EventObject;

/**
 * Data for the PITrail event of Smpp. Fields keep their defaults until the firing side sets them.
 */
public class SmppPITrailEvent extends EventObject {
  public int direction = 0;
  public byte[] PDU = null;
  public int commandLength = 0;
  public int commandId = 0;
  public String commandDescription = null;
  public String commandStatus = null;
  public int sequenceNumber = 0;

  public SmppPITrailEvent(Object source) {
    super(source);
  }

}
