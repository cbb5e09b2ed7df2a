/*
 * Carries a received trap's request id, SNMP version, community or user, security level, trap OID,
 * timestamp, and agent and source addresses and port.
 */
package pelmelor;

public class SnmptrapmgrTrapEvent extends java.util.EventObject {
  //...DataFields
  public int requestId = 0;
  public int SNMPVersion = 0;
  public String community = null;
  public String user = null;
  public int securityLevel = 0;
  public String trapOID = null;
  public int timeStamp = 0;
  public String agentAddress = null;
  public String sourceAddress = null;
  public int sourcePort = 0;

  //...Constructor
  public SnmptrapmgrTrapEvent(Object source) {
    super(source);
  }
}
