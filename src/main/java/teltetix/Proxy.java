/*
 * Adapts a ProxySettings to bean-style accessors. Each constructor fills the settings field, and
 * the getters read that object's public fields. Every setter except setPort calls a ProxySettings
 * setter method. Each Proxy's only state is that settings reference, so anything else holding the
 * same ProxySettings sees the same values.
 */
package teltetix;

import MiteRex.ProxySettings;
import MiteRex.ControlException;

/**
 * Wrapper over a ProxySettings. Getters read its fields directly, and setters rethrow
 * ControlException wrapped in TelteTixException.
 */
public class Proxy implements Cloneable {
  /**
   * ProxyList.undecorate reads this field directly to unwrap a Proxy. Every accessor dereferences
   * it without a null check.
   */
  public 
  ProxySettings settings = null;

  public Proxy() {
    settings = new ProxySettings();
  }
  
  public Proxy(String server, int port) {
    settings = new ProxySettings(server, port);
  }
  
  public Proxy(String server, int port, 
               String user, String password) {
    settings = new ProxySettings(server, port, user, password);
  }
  
  /**
   * Keeps the given reference rather than copying it, so changes made through this Proxy are
   * visible to every other holder of that ProxySettings.
   */
  public Proxy(ProxySettings settings) {
    this.settings = settings;
  }


  // Values for the authScheme property/setting.
  public final static int authBasic = 0;
  public final static int authDigest = 1;
  public final static int authProprietary = 2;
  public final static int authNone = 3;
  public final static int authNtlm = 4;
  
  public int getAuthScheme() {
    return settings.authScheme;
  }
  
  public void setAuthScheme(int authScheme) throws TelteTixException {
    try {
      settings.setAuthScheme(authScheme);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  
  public String getPassword() {
    return settings.password;
  }
  
  public void setPassword(String password) throws TelteTixException {
    try {
      settings.setPassword(password);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  
  public int getPort() {
    return settings.port;
  }
  
  /**
   * Unlike the other setters, this assigns the port field directly, so no ProxySettings setter
   * method runs for the port.
   */
  public void setPort(int port) throws TelteTixException {
    try {
      settings.port = port;
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  
  public String getServer() {
    return settings.server;
  }
  
  public void setServer(String server) throws TelteTixException {
    try {
      settings.setServer(server);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  
  public String getUser() {
    return settings.user;
  }
  
  public void setUser(String user) throws TelteTixException {
    try {
      settings.setUser(user);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  
  /**
   * Builds the copy from settings.clone() through the ProxySettings constructor instead of calling
   * super.clone(). ProxyList.addAll and ProxyList.clone use it to copy elements.
   */
  public Object clone() throws CloneNotSupportedException {
    return new Proxy((ProxySettings) settings.clone());
  }
  
}
