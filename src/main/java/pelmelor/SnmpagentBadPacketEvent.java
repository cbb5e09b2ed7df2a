/*
 * Holds a rejected packet's bytes, sender, error code and text, and a writable report flag; the
 * constructor starts every field at null, 0 or false.
 */
package pelmelor;

/*
 * The BadPacket event of the Snmpagent component.
 */
public class SnmpagentBadPacketEvent extends java.util.EventObject {
  public byte[] packet;
  public String sourceAddress;
  public int sourcePort;
  public int errorCode;
  public String errorDescription;
  public boolean report;

  public SnmpagentBadPacketEvent(Object source) {
    super(source);
    packet = null;
    sourceAddress = null;
    sourcePort = 0;
    errorCode = 0;
    errorDescription = null;
    report = false;
  }

}
