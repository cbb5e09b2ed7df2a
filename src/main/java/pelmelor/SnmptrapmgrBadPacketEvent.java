/*
 * Carries the details of a received packet that could not be handled: its raw bytes, sender
 * address and port, an error code and text, and a report flag.
 */
package pelmelor;

public class SnmptrapmgrBadPacketEvent extends java.util.EventObject {
  //...DataFields
  public byte[] packet = null;
  public String sourceAddress = null;
  public int sourcePort = 0;
  public int errorCode = 0;
  public String errorDescription = null;
  public boolean report = false;

  //...Constructor
  public SnmptrapmgrBadPacketEvent(Object source) {
    super(source);
  }
}
