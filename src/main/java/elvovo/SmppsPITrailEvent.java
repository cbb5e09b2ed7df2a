/*
 * Describes one protocol data unit seen on the connection: its raw bytes, direction, header
 * numbers and text descriptions, all public and defaulting to 0 or null.
 */
package elvovo;

import java.util.EventObject;

public class SmppsPITrailEvent extends EventObject {
  public int direction;
  public byte[] PDU;
  public int commandLength;
  public int commandId;
  public String commandDescription;
  public String commandStatus;
  public int sequenceNumber;

  public SmppsPITrailEvent(Object source) {
    super(source);
    direction = 0;
    PDU = null;
    commandLength = 0;
    commandId = 0;
    commandDescription = null;
    commandStatus = null;
    sequenceNumber = 0;
  }
}
