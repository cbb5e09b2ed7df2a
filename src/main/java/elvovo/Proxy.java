package elvovo;

import EvnoTo.TelteTixException;
import EvnoTo.ProxySettings;

/**
 * Wrapper around a ProxySettings; all state lives in settings, and setters rethrow its exception
 * as the package exception. The auth codes skip 5, so treat them as named values and not as a
 * dense range.
 */
public class Proxy implements Cloneable {
  /**
   * Basic
   */
  public final static int authBasic = 0;
  /**
   * Digest
   */
  public final static int authDigest = 1;
  /**
   * Proprietary
   */
  public final static int authProprietary = 2;
  /**
   * None
   */
  public final static int authNone = 3;
  /**
   * NTLM
   */
  public final static int authNtlm = 4;
  /**
   * Kerberos
   */
  public final static int authKerberos = 6;
  /**
   * Automatic
   */
  public final static int psAutomatic = 0;
  /**
   * Always
   */
  public final static int psAlways = 1;
  /**
   * Never
   */
  public final static int psNever = 2;
  /**
   * Tunnel
   */
  public final static int psTunnel = 3;

  /**
   * Constructors that build their own settings never leave this null. The ProxySettings
   * constructor stores whatever it is given, so passing null makes every accessor throw
   * NullPointerException.
   */
  public ProxySettings settings = null;

  /**
   * Creates a new instance of this class with a set of default values.
   */
  public Proxy() {
    this.settings = new ProxySettings();
  }

  /**
   * Creates a new instance of this class using the specified arguments.
   */
  public Proxy(String server, int port) {
    this.settings = new ProxySettings(server, port);
  }

  /**
   * Creates a new instance of this class using the specified arguments.
   */
  public Proxy(String server, int port, String user, String password) {
    this.settings = new ProxySettings(server, port, user, password);
  }

  /**
   * Shares the given settings object without copying, so changes made through this wrapper are
   * seen by every other holder of s.
   */
  public Proxy(ProxySettings s) {
    this.settings = s;
  }

  /**
   * The scheme used for authenticating to the proxy.
   * 
   * <pre>
   * <code>
   * Value  Description
   * 0 (authBasic)        - Basic authentication.
   * 1 (authDigest)       - Digest authentication.
   * 2 (authProprietary)  - Proprietary authentication.
   * 3 (authNone)         - No authentication.
   * 4 (authNtlm)         - NTLM authentication.
   * 6 (authKerberos)     - Kerberos authentication.
   * </code>
   * </pre>
   */
  public int getAuthScheme() {
    // Getters read the settings fields directly, so they bypass any checks the corresponding
    // setters perform.
    return this.settings.authScheme;
  }

  /**
   * The scheme used for authenticating to the proxy.
   * 
   * <pre>
   * <code>
   * Value  Description
   * 0 (authBasic)        - Basic authentication.
   * 1 (authDigest)       - Digest authentication.
   * 2 (authProprietary)  - Proprietary authentication.
   * 3 (authNone)         - No authentication.
   * 4 (authNtlm)         - NTLM authentication.
   * 6 (authKerberos)     - Kerberos authentication.
   * </code>
   * </pre>
   */
  public void setAuthScheme(int s) throws ElvoVoException {
    try {
      this.settings.setAuthScheme(s);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * A password if authentication is to be used for the proxy.
   */
  public String getPassword() {
    return this.settings.password;
  }

  /**
   * A password if authentication is to be used for the proxy.
   */
  public void setPassword(String password) throws ElvoVoException {
    try {
      this.settings.setPassword(password);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The TCP port of the proxy server.
   */
  public int getPort() {
    return this.settings.port;
  }

  /**
   * The TCP port of the proxy server.
   */
  public void setPort(int p) throws ElvoVoException {
    try {
      this.settings.port = p;
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The name or IP address of a proxy to route the connection through.
   */
  public String getServer() {
    return this.settings.server;
  }

  /**
   * The name or IP address of a proxy to route the connection through.
   */
  public void setServer(String s) throws ElvoVoException {
    try {
      this.settings.setServer(s);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The SSL/TLS setting for the connection to the proxy.
   */
  public int getSSL() {
    return this.settings.timeout;
  }

  /**
   * The SSL/TLS setting for the connection to the proxy.
   */
  public void setSSL(int ssl) throws ElvoVoException {
    try {
      this.settings.timeout = ssl;
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * A username if authentication is to be used for the proxy.
   */
  public String getUser() {
    return this.settings.user;
  }

  /**
   * A username if authentication is to be used for the proxy.
   */
  public void setUser(String v) throws ElvoVoException {
    try {
      this.settings.setUser(v);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Wraps the result of settings.clone() instead of the original object. The copy therefore never
   * holds the same settings reference as this instance.
   */
  public Object clone() throws CloneNotSupportedException {
    return new Proxy((ProxySettings) this.settings.clone());
  }

}
