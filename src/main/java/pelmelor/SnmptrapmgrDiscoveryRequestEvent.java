/*
 * Carries a discovery request's engine id, boots and time, the user, security level and source
 * endpoint, and a respond flag, all as public mutable fields.
 */
package pelmelor;

public class SnmptrapmgrDiscoveryRequestEvent extends java.util.EventObject {
  //...DataFields
  public byte[] engineId = null;
  public int engineBoots = 0;
  public int engineTime = 0;
  public String user = null;
  public int securityLevel = 0;
  public String sourceAddress = null;
  public int sourcePort = 0;
  public boolean respond = false;

  //...Constructor
  public SnmptrapmgrDiscoveryRequestEvent(Object source) {
    super(source);
  }
}
