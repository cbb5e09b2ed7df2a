/*
 * Carries one traced packet's raw bytes, a direction number, and the remote address and port.
 */
package pelmelor;

public class SnmptrapmgrPacketTraceEvent extends java.util.EventObject {
  //...DataFields
  public byte[] packet = null;
  public int direction = 0;
  public String packetAddress = null;
  public int packetPort = 0;

  //...Constructor
  public SnmptrapmgrPacketTraceEvent(Object source) {
    super(source);
  }
}
