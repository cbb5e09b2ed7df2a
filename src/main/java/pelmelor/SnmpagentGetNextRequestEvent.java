/*
 * Holds an incoming get-next request's identity and sender details together with an error index,
 * status and description and a respond flag, all public and writable; the constructor zeroes or
 * nulls each one.
 */
package pelmelor;

/*
 * The GetNextRequest event of the Snmpagent component.
 */
public class SnmpagentGetNextRequestEvent extends java.util.EventObject {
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

  public SnmpagentGetNextRequestEvent(Object source) {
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
