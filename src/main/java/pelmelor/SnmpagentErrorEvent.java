package pelmelor;

/*
 * The Error event of the Snmpagent component.
 */
public class SnmpagentErrorEvent extends java.util.EventObject {
  public int errorCode;
  public String description;

  /**
   * errorCode starts at 0 and description at null until assigned.
   */
  public SnmpagentErrorEvent(Object source) {
    super(source);
    errorCode = 0;
    description = null;
  }

}
