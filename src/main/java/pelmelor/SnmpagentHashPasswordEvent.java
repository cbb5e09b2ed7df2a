package pelmelor;

/*
 * The HashPassword event of the Snmpagent component.
 */
public class SnmpagentHashPasswordEvent extends java.util.EventObject {
  public String password;
  public int authAlgorithm;
  public String hash;

  /**
   * password and hash start null, and authAlgorithm starts at 0.
   */
  public SnmpagentHashPasswordEvent(Object source) {
    super(source);
    password = null;
    authAlgorithm = 0;
    hash = null;
  }

}
