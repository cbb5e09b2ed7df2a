package MiteRex;

/**
 * Proxy connection settings.
 */

public class ProxySettings implements Cloneable {
  private static String EMPTY_STRING = "";

  /**
   * Constant for the Basic authentication scheme.
   */
  public static final int AUTH_BASIC = 0;

  public static final int AUTH_SCHEME_1 = 1;

  public static final int AUTH_SCHEME_2 = 2;

  public static final int AUTH_SCHEME_3 = 3;

  public static final int AUTH_SCHEME_4 = 4;

  public static final int AUTH_SCHEME_5 = 5;

  /**
   * A value to be sent in an Authorization header.
   */
  public String authorization = EMPTY_STRING;

  /**
   * The password to be used for authentication to the proxy server.
   */
  public String password = EMPTY_STRING;

  /**
   * The port on the proxy server the client connects to.
   */
  public int port = 80;

  /**
   * The name or address of the proxy server.
   */
  public String server = EMPTY_STRING;

  /**
   * The type of Internet proxy service being used.
   */
  public int proxyType = 0;

  /**
   * How TLS is used with the proxy (0 automatic, 1 always, 2 never, 3 tunnel).
   */
  public int sslMode = 0;

  /**
   * The user name to be used for authentication to the proxy server.
   */
  public String user = EMPTY_STRING;

  public ProxySettings() {
  }

  public ProxySettings(String host, int port) {
    this(host, port, "", "", 0, false);
  }

  public ProxySettings(String host, int port, String userName, String password) {
    this(host, port, userName, password, 0, false);
  }

  public ProxySettings(String host, int port, String userName, String password, int proxyType, boolean autoDetect) {
    this.setServer(host);
    this.setPassword(password);
    this.port = port;
    this.proxyType = proxyType;
    this.setUser(userName);
    this.setAutoDetect(autoDetect);
  }

  /**
   * The authentication scheme used to build the authorization value. The
   * default value is the basic authentication scheme.
   */
  public int authScheme = AUTH_BASIC;

  public void setAuthScheme(int authScheme) {
    this.authScheme = authScheme;

    // Reset the authorization string.
    this.authorization = EMPTY_STRING;
    this.password = EMPTY_STRING;
    this.user = EMPTY_STRING;
  }

  public void setAuthorization(String authorization) {
    this.authorization = (authorization == null) ? EMPTY_STRING : authorization;

    // This property configures the AuthScheme property. Note that no value
    // validation is performed (except for NULL references).

    this.authScheme = 2;
  }

  /**
   * Whether to automatically detect proxy server settings.
   */
  public boolean autoDetect = false;

  public void setPassword(String newValue) {
    this.password = StringUtil.normalize(newValue);
    this.updateAuthorization();
  }

  public void setServer(String newValue) {
    this.server = (newValue) != null ? newValue : EMPTY_STRING;
  }

  public void setUser(String newValue) {
    this.user = StringUtil.normalize(newValue);
    this.updateAuthorization();
  }

  public void setAutoDetect(boolean autoDetect) {
    if (autoDetect) {
      throw new ControlException(702,
          "Automatic proxy detection functionality is not available in Java.");
    }

    this.autoDetect = autoDetect;
  }

  private void updateAuthorization() {
    if (user.length() == 0 || password.length() == 0) {
      this.authorization = EMPTY_STRING;
      return;
    }

    switch (this.authScheme) {
    case AUTH_BASIC:
      this.authorization = "Basic "
          + StringUtil.encodeCredentials(1, user + ":" + password);
      break;
    }
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
