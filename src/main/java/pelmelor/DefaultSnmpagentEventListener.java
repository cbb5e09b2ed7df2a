package pelmelor;

/**
* A default SnmpagentEventListener that does nothing in response
* to events. Useful if you want a specific listener to handle only
* a few events and not be bothered with the rest.
*
**/
public class DefaultSnmpagentEventListener implements SnmpagentEventListener{

  
  /**
   * Every handler is a no-op, so any event that is not overridden is dropped. Nothing here fills
   * in request, password or security-level events.
   */
  public void badPacket(SnmpagentBadPacketEvent e){}

  public void cacheEntry(SnmpagentCacheEntryEvent e){}

  public void discoveryRequest(SnmpagentDiscoveryRequestEvent e){}

  public void error(SnmpagentErrorEvent e){}

  public void getBulkRequest(SnmpagentGetBulkRequestEvent e){}

  public void getNextRequest(SnmpagentGetNextRequestEvent e){}

  public void getRequest(SnmpagentGetRequestEvent e){}

  public void getUserPassword(SnmpagentGetUserPasswordEvent e){}

  public void getUserSecurityLevel(SnmpagentGetUserSecurityLevelEvent e){}

  public void hashPassword(SnmpagentHashPasswordEvent e){}

  public void packetTrace(SnmpagentPacketTraceEvent e){}

  public void readyToSend(SnmpagentReadyToSendEvent e){}

  public void report(SnmpagentReportEvent e){}

  public void setRequest(SnmpagentSetRequestEvent e){}

}
