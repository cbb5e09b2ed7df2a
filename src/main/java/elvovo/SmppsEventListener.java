/*
 * Callback contract for Smpps events: an implementer supplies one method per event kind, nine in
 * all, and each receives the matching event object, whose public fields carry that event's data.
 */
package elvovo;

import java.util.EventListener;

public interface SmppsEventListener extends EventListener {
  public void connected(SmppsConnectedEvent e);
  public void connectionStatus(SmppsConnectionStatusEvent e);
  public void disconnected(SmppsDisconnectedEvent e);
  public void error(SmppsErrorEvent e);
  public void messageIn(SmppsMessageInEvent e);
  public void messageStatus(SmppsMessageStatusEvent e);
  public void PITrail(SmppsPITrailEvent e);
  public void SSLServerAuthentication(SmppsSSLServerAuthenticationEvent e);
  public void SSLStatus(SmppsSSLStatusEvent e);
}
