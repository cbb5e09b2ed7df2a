/*
 * Gives every PopsEventListener method an empty body. A subclass overrides just the events it
 * handles, and all others return at once with no effect.
 */
package elvovo;

/**
 
The DefaultPopsEventListener implements empty defaults for the PopsEventListener events.

*/
public class DefaultPopsEventListener implements PopsEventListener {

  public void connectionStatus(PopsConnectionStatusEvent e) { }
  public void endTransfer(PopsEndTransferEvent e) { }
  /**
   * Errors that reach this default are discarded silently.
   */
  public void error(PopsErrorEvent e) { }
  public void header(PopsHeaderEvent e) { }
  public void messageList(PopsMessageListEvent e) { }
  public void PITrail(PopsPITrailEvent e) { }
  public void SSLServerAuthentication(PopsSSLServerAuthenticationEvent e) { }
  public void SSLStatus(PopsSSLStatusEvent e) { }
  public void startTransfer(PopsStartTransferEvent e) { }
  public void transfer(PopsTransferEvent e) { }
}
