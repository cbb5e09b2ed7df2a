/*
 * Declares fourteen callbacks, one per event class, so an implementing class must supply all of
 * them even if most stay empty. Each event arrives as a plain object whose public fields the
 * handler can read and overwrite.
 */
package pelmelor;

/*
 * The interface for the event handling methods of the Snmpagent class.
 */
public interface SnmpagentEventListener extends java.util.EventListener {

  public void badPacket(SnmpagentBadPacketEvent e);
  public void cacheEntry(SnmpagentCacheEntryEvent e);
  public void discoveryRequest(SnmpagentDiscoveryRequestEvent e);
  public void error(SnmpagentErrorEvent e);
  public void getBulkRequest(SnmpagentGetBulkRequestEvent e);
  public void getNextRequest(SnmpagentGetNextRequestEvent e);
  public void getRequest(SnmpagentGetRequestEvent e);
  public void getUserPassword(SnmpagentGetUserPasswordEvent e);
  public void getUserSecurityLevel(SnmpagentGetUserSecurityLevelEvent e);
  public void hashPassword(SnmpagentHashPasswordEvent e);
  public void packetTrace(SnmpagentPacketTraceEvent e);
  /**
   * The ReadyToSend event carries nothing beyond its source.
   */
  public void readyToSend(SnmpagentReadyToSendEvent e);
  public void report(SnmpagentReportEvent e);
  public void setRequest(SnmpagentSetRequestEvent e);

}
