package elvovo;

/**
 
The DefaultSnppsEventListener implements empty defaults for the SnppsEventListener events.

*/
public class DefaultSnppsEventListener implements SnppsEventListener {

  /**
   * All five handlers are empty. Override only the ones needed.
   */
  public void connectionStatus(SnppsConnectionStatusEvent e) { }
  public void error(SnppsErrorEvent e) { }
  public void PITrail(SnppsPITrailEvent e) { }
  public void SSLServerAuthentication(SnppsSSLServerAuthenticationEvent e) { }
  public void SSLStatus(SnppsSSLStatusEvent e) { }

}
