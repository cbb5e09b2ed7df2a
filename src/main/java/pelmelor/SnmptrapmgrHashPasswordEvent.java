/*
 * Carries a password and an authentication algorithm number, plus a hash field.
 */
package pelmelor;

public class SnmptrapmgrHashPasswordEvent extends java.util.EventObject {
  //...DataFields
  public String password = null;
  public int authAlgorithm = 0;
  public String hash = null;

  //...Constructor
  public SnmptrapmgrHashPasswordEvent(Object source) {
    super(source);
  }
}
