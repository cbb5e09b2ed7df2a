/*
 * Exposes an engine id, boot count and time, a user, a security level and the sender's address and
 * port, with a writable respond flag; the constructor sets every field to null, 0 or false.
 */
package pelmelor;

/*
 * The DiscoveryRequest event of the Snmpagent component.
 */
public class SnmpagentDiscoveryRequestEvent extends java.util.EventObject {
  public byte[] engineId;
  public int engineBoots;
  public int engineTime;
  public String user;
  public int securityLevel;
  public String sourceAddress;
  public int sourcePort;
  public boolean respond;

  public SnmpagentDiscoveryRequestEvent(Object source) {
    super(source);
    engineId = null;
    engineBoots = 0;
    engineTime = 0;
    user = null;
    securityLevel = 0;
    sourceAddress = null;
    sourcePort = 0;
    respond = false;
  }

}
