/*
 * Exposes firewall settings (type, host, port, user and password) stored in an Endpoint; a
 * Firewall either creates its own endpoint or wraps one passed in, and FirewallList converts
 * between the two forms.
 */
package teltetix;

/**
 * Wrapper over an Endpoint. Getters read the delegate's fields directly, and setters go through
 * the delegate so that its ControlException is rethrown as TelteTixException.
 */
public class Firewall implements Cloneable {
  public MiteRex.Endpoint delegate = null;

  /**
   * Codes for getFirewallType and setFirewallType: 0 means no firewall, 1 a tunnel, 2 SOCKS4 and 3
   * SOCKS5.
   */
  public static final int fwNone = 0;
  public static final int fwTunnel = 1;
  public static final int fwSOCKS4 = 2;
  public static final int fwSOCKS5 = 3;

  public Firewall() {
    delegate = new MiteRex.Endpoint();
  }

  /**
   * Wraps the given endpoint without copying it, so changes made through this wrapper are seen by
   * anything else holding the same endpoint; a null endpoint makes every getter and setter throw
   * NullPointerException.
   */
  public Firewall(MiteRex.Endpoint delegate) {
    this.delegate = delegate;
  }

  public int getFirewallType() {
    return delegate.firewallType;
  }

  public void setFirewallType(int firewallType) throws TelteTixException {
    try {
      delegate.setFirewallType(firewallType);
    }
    catch (MiteRex.ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getHost() {
    return delegate.host;
  }

  public void setHost(String host) throws TelteTixException {
    try {
      delegate.setHost(host);
    }
    catch (MiteRex.ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getPassword() {
    return delegate.password;
  }

  public void setPassword(String password) throws TelteTixException {
    try {
      delegate.setPassword(password);
    }
    catch (MiteRex.ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public int getPort() {
    return delegate.port;
  }

  public void setPort(int port) throws TelteTixException {
    try {
      delegate.setPort(port);
    }
    catch (MiteRex.ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getUser() {
    return delegate.user;
  }

  public void setUser(String user) throws TelteTixException {
    try {
      delegate.setUser(user);
    }
    catch (MiteRex.ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Clones the endpoint, not this wrapper, and puts whatever delegate.clone returns inside a new
   * Firewall.
   */
  public Object clone() throws CloneNotSupportedException {
    return new Firewall((MiteRex.Endpoint) delegate.clone());
  }

}
