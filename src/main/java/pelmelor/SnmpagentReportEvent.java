/*
 * Holds a received report's request id, SNMP version, community, user, security level, sender and
 * error index, status and description; unlike the request events it has no respond flag, and every
 * field starts as null or 0.
 */
package pelmelor;

/*
 * The Report event of the Snmpagent component.
 */
public class SnmpagentReportEvent extends java.util.EventObject {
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

  public SnmpagentReportEvent(Object source) {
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
  }

}
