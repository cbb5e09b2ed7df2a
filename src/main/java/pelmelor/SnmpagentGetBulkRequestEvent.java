/*
 * Holds one incoming bulk-get request's id, version, community or user, security level and sender,
 * its non-repeater and max-repetition counts, and writable error and respond fields. The
 * constructor resets all of them to null, 0 or false.
 */
package pelmelor;

/*
 * The GetBulkRequest event of the Snmpagent component.
 */
public class SnmpagentGetBulkRequestEvent extends java.util.EventObject {
  public int requestId;
  public int SNMPVersion;
  public String community;
  public String user;
  public int securityLevel;
  public String sourceAddress;
  public int sourcePort;
  public int nonRepeaters;
  public int maxRepetitions;
  public int errorIndex;
  public int errorStatus;
  public String errorDescription;
  public boolean respond;

  public SnmpagentGetBulkRequestEvent(Object source) {
    super(source);
    requestId = 0;
    SNMPVersion = 0;
    community = null;
    user = null;
    securityLevel = 0;
    sourceAddress = null;
    sourcePort = 0;
    nonRepeaters = 0;
    maxRepetitions = 0;
    errorIndex = 0;
    errorStatus = 0;
    errorDescription = null;
    respond = false;
  }

}
