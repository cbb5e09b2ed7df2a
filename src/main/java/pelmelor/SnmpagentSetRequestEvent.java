/*
 * Describes one incoming set request with its id, version, credentials, security level and sender,
 * plus error fields and a respond flag the listener may change; the constructor starts each at
 * null, 0 or false.
 */
package pelmelor;

/*
 * The SetRequest event of the Snmpagent component.
 */
public class SnmpagentSetRequestEvent extends java.util.EventObject {
  public int requestId;
  public int SNMPVersion;
  public String community;
  public String user;
  public int securityLevel;
  public String sourceAddress;
  public int sourcePort;
  public int errorIndex;
  public int errorStatus;
  public String errorDescription;
  public boolean respond;

  public SnmpagentSetRequestEvent(Object source) {
    super(source);
    requestId = 0;
    SNMPVersion = 0;
    community = null;
    user = null;
    securityLevel = 0;
    sourceAddress = null;
    sourcePort = 0;
    errorIndex = 0;
    errorStatus = 0;
    errorDescription = null;
    respond = false;
  }

}
