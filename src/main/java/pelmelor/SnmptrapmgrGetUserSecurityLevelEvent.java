/*
 * Carries a user and engine id together with an integer securityLevel field.
 */
package pelmelor;

public class SnmptrapmgrGetUserSecurityLevelEvent extends java.util.EventObject {
  //...DataFields
  public String user = null;
  public byte[] engineId = null;
  public int securityLevel = 0;

  //...Constructor
  public SnmptrapmgrGetUserSecurityLevelEvent(Object source) {
    super(source);
  }
}
