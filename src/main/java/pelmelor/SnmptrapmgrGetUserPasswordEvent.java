/*
 * Carries the password type, user and engine id for a password lookup, plus password and
 * encryptionAlgorithm fields.
 */
package pelmelor;

public class SnmptrapmgrGetUserPasswordEvent extends java.util.EventObject {
  //...DataFields
  public int passwordType = 0;
  public String user = null;
  public byte[] engineId = null;
  public String password = null;
  public int encryptionAlgorithm = 0;

  //...Constructor
  public SnmptrapmgrGetUserPasswordEvent(Object source) {
    super(source);
  }
}
