package pelmelor;

import java.util.EventObject;

/**
 * Plain public fields that stay zero, null or false until the firing code fills them in.
 */
public class SnmpmgrPacketTraceEvent extends EventObject {
  public byte[] packet = null;
  public int direction = 0;
  public String packetAddress = null;
  public int packetPort = 0;

  public SnmpmgrPacketTraceEvent(Object source) {
    super(source);
  }
}
