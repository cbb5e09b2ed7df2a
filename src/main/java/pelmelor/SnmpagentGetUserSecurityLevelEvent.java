/*
 * Pairs a user name and an engine id with a writable integer security level; the constructor sets
 * these to null, null and 0.
 */
package pelmelor;

/*
 * The GetUserSecurityLevel event of the Snmpagent component.
 */
public class SnmpagentGetUserSecurityLevelEvent extends java.util.EventObject {
  public String user;
  public byte[] engineId;
  public int securityLevel;

  public SnmpagentGetUserSecurityLevelEvent(Object source) {
    super(source);
    user = null;
    engineId = null;
    securityLevel = 0;
  }

}
