/*
 * Declares eleven callbacks, one per event class in this package, and each receives its matching
 * event object. An implementer must define all eleven, so callbacks it does not need have to be
 * left with empty bodies.
 */
package pelmelor;

public interface SnmptrapmgrEventListener extends java.util.EventListener {
  //...Methods
  public void badPacket(SnmptrapmgrBadPacketEvent event);

  public void cacheEntry(SnmptrapmgrCacheEntryEvent event);

  public void checkEngine(SnmptrapmgrCheckEngineEvent event);

  public void discoveryRequest(SnmptrapmgrDiscoveryRequestEvent event);

  public void error(SnmptrapmgrErrorEvent event);

  public void getUserPassword(SnmptrapmgrGetUserPasswordEvent event);

  public void getUserSecurityLevel(SnmptrapmgrGetUserSecurityLevelEvent event);

  public void hashPassword(SnmptrapmgrHashPasswordEvent event);

  public void informRequest(SnmptrapmgrInformRequestEvent event);

  public void packetTrace(SnmptrapmgrPacketTraceEvent event);

  public void trap(SnmptrapmgrTrapEvent event);
}
