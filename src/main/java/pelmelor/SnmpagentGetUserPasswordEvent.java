/*
 * Passes a user name, password type and encryption algorithm code, with a password field a
 * listener may fill in; every field starts as null or 0.
 */
package pelmelor;

/*
 * The GetUserPassword event of the Snmpagent component.
 */
public class SnmpagentGetUserPasswordEvent extends java.util.EventObject {
  public int passwordType;
  public String user;
  public String password;
  public int encryptionAlgorithm;

  public SnmpagentGetUserPasswordEvent(Object source) {
    super(source);
    passwordType = 0;
    user = null;
    password = null;
    encryptionAlgorithm = 0;
  }

}
