/*
 * Records one packet's raw bytes, a direction code and the peer address and port; each field
 * starts at null or 0.
 */
package pelmelor;

/*
 * The PacketTrace event of the Snmpagent component.
 */
public class SnmpagentPacketTraceEvent extends java.util.EventObject {
  public byte[] packet;
  public int direction;
  public String packetAddress;
  public int packetPort;

  public SnmpagentPacketTraceEvent(Object source) {
    super(source);
    packet = null;
    direction = 0;
    packetAddress = null;
    packetPort = 0;
  }

}
