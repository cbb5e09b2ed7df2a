package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Snpps component, one method per event; each gets its data as public fields
 * on the event object. DefaultSnppsEventListener implements every method as a no-op.
 */
public interface SnppsEventListener extends EventListener {
  public void connectionStatus(SnppsConnectionStatusEvent e);
  public void error(SnppsErrorEvent e);
  public void PITrail(SnppsPITrailEvent e);
  public void SSLServerAuthentication(SnppsSSLServerAuthenticationEvent e);
  public void SSLStatus(SnppsSSLStatusEvent e);
}
