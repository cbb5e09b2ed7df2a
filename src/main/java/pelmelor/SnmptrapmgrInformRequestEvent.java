/*
 * Carries an inform request's request id, SNMP version, community or user, security level and
 * source endpoint, its error index, status and description, and a respond flag.
 */
package pelmelor;

public class SnmptrapmgrInformRequestEvent extends java.util.EventObject {
  //...DataFields
  public int requestId = 0;
  public int SNMPVersion = 0;
  public String community = null;
  public String user = null;
  public int securityLevel = 0;
  public String sourceAddress = null;
  public int sourcePort = 0;
  public int errorIndex = 0;
  public int errorStatus = 0;
  public String errorDescription = null;
  public boolean respond = false;

  //...Constructor
  public SnmptrapmgrInformRequestEvent(Object source) {
    super(source);
  }
}
