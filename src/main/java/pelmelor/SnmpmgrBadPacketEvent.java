package pelmelor;

import java.util.EventObject;

/**
 * Plain public fields that stay zero, null or false until the firing code fills them in.
 */
public class SnmpmgrBadPacketEvent extends EventObject {
  public byte[] packet = null;
  public String sourceAddress = null;
  public int sourcePort = 0;
  public int errorCode = 0;
  public String errorDescription = null;
  public boolean report = false;

  public SnmpmgrBadPacketEvent(Object source) {
    super(source);
  }
}
