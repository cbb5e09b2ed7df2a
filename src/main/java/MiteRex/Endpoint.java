package MiteRex;

/**
 * The firewall (proxy) an engine connects through: its type (0 none, 1 HTTP tunnel, 2 SOCKS4,
 * 3 SOCKS5, 4 SOCKS4A), host, port and credentials. ConnectionBase.firewall holds it;
 * teltetix.Firewall wraps it.
 */
public class Endpoint implements Cloneable {
   public boolean autoDetect = false;
   public int firewallType = 0;
   public String host = "";
   public int port = 0;
   public String user = "";
   public String password = "";
   /** The tunnel's Proxy-Authorization credentials: base64 of "user:password". */
   public String authorization = "";
   /** Set while a connection runs through this firewall. */
   public boolean active = false;

   public void setAutoDetect(boolean autoDetect) {
      this.autoDetect = autoDetect;
   }

   /** Setting a type also sets its usual port: 80 for the tunnel, 1080 for SOCKS. */
   public void setFirewallType(int firewallType) throws ControlException {
      if (firewallType < 0 || firewallType > 4) {
         throw new ControlException(202, "Invalid firewall type: " + firewallType + ".");
      }
      this.firewallType = firewallType;
      port = (firewallType == 0) ? 0 : (firewallType == 1) ? 80 : 1080;
   }

   public void setHost(String host) throws ControlException {
      this.host = StringUtil.normalize(host);
   }

   public void setPort(int port) throws ControlException {
      if (port < 0 || port > 65535) {
         throw new ControlException(202, "Invalid port: " + port + ".");
      }
      this.port = port;
   }

   public void setUser(String user) throws ControlException {
      this.user = StringUtil.normalize(user);
      updateAuthorization();
   }

   public void setPassword(String password) throws ControlException {
      this.password = StringUtil.normalize(password);
      updateAuthorization();
   }

   public void setAuthorization(String authorization) {
      this.authorization = StringUtil.normalize(authorization);
   }

   private void updateAuthorization() {
      authorization = (user.length() == 0) ? "" :
         java.util.Base64.getEncoder().encodeToString(StringUtil.toBytes(user + ":" + password));
   }

   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new ControlException(0, e.getMessage());
      }
   }
}
