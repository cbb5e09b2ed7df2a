package pelmelor;

/**
* A default SnmpmgrEventListener that does nothing in response
* to events. Useful if you want a specific listener to handle only
* a few events and not be bothered with the rest.
*
**/
public class DefaultSnmpmgrEventListener implements SnmpmgrEventListener{

  
  /**
   * Every handler is a no-op. Subclass this and override only the events you need; the rest are
   * ignored.
   */
  public void badPacket(SnmpmgrBadPacketEvent e){}

  public void discoveryRequest(SnmpmgrDiscoveryRequestEvent e){}

  public void discoveryResponse(SnmpmgrDiscoveryResponseEvent e){}

  public void error(SnmpmgrErrorEvent e){}

  public void hashPassword(SnmpmgrHashPasswordEvent e){}

  public void informRequest(SnmpmgrInformRequestEvent e){}

  public void packetTrace(SnmpmgrPacketTraceEvent e){}

  public void readyToSend(SnmpmgrReadyToSendEvent e){}

  public void report(SnmpmgrReportEvent e){}

  public void response(SnmpmgrResponseEvent e){}

  public void trap(SnmpmgrTrapEvent e){}

}
