package EvnoTo;

/**
 * NTLM authentication for firewalls (proxies). No NTLM implementation is at hand (the JDK offers
 * none to its callers), so each step refuses with the firewall error.
 */
public class AvPair {

  public AvPair(boolean serverMode, boolean useSystemSSPI) {
  }

  private static ControlException unavailable() {
    return new ControlException(SSLFirewallControl.FIREWALL_ERROR, "NTLM authentication is not available.");
  }

  public byte[] createToken(String scheme, String user, String domain, String password, String host, byte[] challenge) throws ControlException {
    throw unavailable();
  }

  public byte[] processMessage(byte[] message, int offset, boolean throwOnError) throws ControlException {
    throw unavailable();
  }

  public byte[] acceptChallenge(byte[] challenge, int flags, boolean[] done) throws ControlException {
    throw unavailable();
  }
}
