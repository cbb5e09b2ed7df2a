package EvnoTo;

/**
 * The firewall (proxy) a connection goes through: its type (0 none, 1 HTTP tunnel, 2 SOCKS4, 3
 * SOCKS5, 4/5 HTTP with NTLM/Negotiate, 6 SOCKS4A), host, port, user, password and the
 * authorization header value; active while a connection uses it.
 */
public class FirewallSettings implements Cloneable {

  public int type = 0;
  public String host = "";
  public int port = 0;
  public String user = "";
  public String password = "";
  public String authorization = "";
  public boolean autoDetect = false;
  public boolean active = false;

  public void setType(int type) { this.type = type; }
  public void setFirewallType(int type) { setType(type); }
  public void setHost(String host) { this.host = StringUtil.nullToEmpty(host); }
  public void setPort(int port) { this.port = port; }
  public void setUser(String user) { this.user = StringUtil.nullToEmpty(user); }
  public void setPassword(String password) { this.password = StringUtil.nullToEmpty(password); }
  public void setAuthorization(String authorization) { this.authorization = StringUtil.nullToEmpty(authorization); }
  public void setAutoDetect(boolean autoDetect) { this.autoDetect = autoDetect; }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
