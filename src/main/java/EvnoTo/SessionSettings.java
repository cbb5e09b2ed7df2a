package EvnoTo;

/**
 * The connection settings a session keeps: remote host and port, and the firewall it goes
 * through.
 */
public interface SessionSettings {

  public void setRemoteHost(String remoteHost) throws ControlException;

  public void setRemotePort(int remotePort) throws ControlException;

  public void setFirewall(FirewallSettings firewall) throws ControlException;
}
