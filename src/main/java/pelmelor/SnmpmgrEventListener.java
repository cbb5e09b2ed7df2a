/*
 * Callback contract with eleven methods, one per event kind, each taking its own event object; an
 * implementation must give a body to every method, even for events it ignores.
 */
package pelmelor;

import java.util.EventListener;

public interface SnmpmgrEventListener extends EventListener{
 
  public void badPacket(SnmpmgrBadPacketEvent bpE);

  public void discoveryRequest(SnmpmgrDiscoveryRequestEvent drE);

  public void discoveryResponse(SnmpmgrDiscoveryResponseEvent drE);

  public void error(SnmpmgrErrorEvent eE);

  public void hashPassword(SnmpmgrHashPasswordEvent hpE);

  public void informRequest(SnmpmgrInformRequestEvent irE);

  public void packetTrace(SnmpmgrPacketTraceEvent ptE);

  public void readyToSend(SnmpmgrReadyToSendEvent rtsE);

  public void report(SnmpmgrReportEvent rE);

  public void response(SnmpmgrResponseEvent rE);

  public void trap(SnmpmgrTrapEvent tE);
    
}
