/*
 * Carries an error code and its description for the error callback.
 */
package pelmelor;

public class SnmptrapmgrErrorEvent extends java.util.EventObject {
  //...DataFields
  public int errorCode = 0;
  public String description = null;

  //...Constructor
  public SnmptrapmgrErrorEvent(Object source) {
    super(source);
  }
}
