package pelmelor;

/*
 * The ReadyToSend event of the Snmpagent component.
 */
public class SnmpagentReadyToSendEvent extends java.util.EventObject {

  /**
   * Carries no data beyond its source; raising the event is the whole signal.
   */
  public SnmpagentReadyToSendEvent(Object source) {
    super(source);
  }

}
