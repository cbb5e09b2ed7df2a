package pelmelor;

/**
* A default SnmptrapmgrEventListener that does nothing in response
* to events. Useful if you want a specific listener to handle only
* a few events and not be bothered with the rest.
*
**/
public class DefaultSnmptrapmgrEventListener implements SnmptrapmgrEventListener{

  
  /**
   * Every handler is a no-op, so any event that is not overridden is dropped. Nothing here answers
   * password, security-level or engine checks.
   */
  public void badPacket(SnmptrapmgrBadPacketEvent e){}

  public void cacheEntry(SnmptrapmgrCacheEntryEvent e){}

  public void checkEngine(SnmptrapmgrCheckEngineEvent e){}

  public void discoveryRequest(SnmptrapmgrDiscoveryRequestEvent e){}

  public void error(SnmptrapmgrErrorEvent e){}

  public void getUserPassword(SnmptrapmgrGetUserPasswordEvent e){}

  public void getUserSecurityLevel(SnmptrapmgrGetUserSecurityLevelEvent e){}

  public void hashPassword(SnmptrapmgrHashPasswordEvent e){}

  public void informRequest(SnmptrapmgrInformRequestEvent e){}

  public void packetTrace(SnmptrapmgrPacketTraceEvent e){}

  public void trap(SnmptrapmgrTrapEvent e){}

}
