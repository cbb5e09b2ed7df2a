package EvnoTo;

import java.io.InputStream;
import java.net.Socket;

// Controls a single SSL TCP/IP connection in the SSL Secure Server component.
public class SslConnection extends SSLFirewallControl implements Cloneable {

  // The owner SSL Secure Server.
  private ConnectionManager owner = null;
  
  private int pending = 0;

  public boolean active = false;
  public String connectionId = null;

  // Allocates connection.
  public SslConnection(ConnectionManager owner, Socket socket, Object sender, String connectionId) {
    super(null, socket, sender);

    this.owner = owner;
    // The first-chunk check in notifyDataIn is armed only when listening with SSL.
    pending = (isSSLListener ? 16 : 0);
    this.connectionId = connectionId;
   }

  public void setSecure(boolean value) {
    active = value;
  }

  public boolean isSecure() {
    return active;
  }

  public void startReading(InputStream is) {
    sendStream(is);
  }
  
  public String ensureSSLProvider() {
    return getLocalHost();
  }
  
  public void notifyConnected(int arg0, String arg1) {
    owner.onConnected((Object) connectionId, arg0, arg1);
  }
  /**
   * Events reach the owner tagged with connectionId so it can tell connections apart.
   */
  public void notifyReadyToSend() {
    owner.onReadyToSend(connectionId);
  }
  public void notifyDataIn(byte[] arg0, boolean arg1) {
    // When armed, a chunk shorter than four bytes is passed on unchecked.
    if (pending > 0) {
      // Drop a first chunk that starts with 14 00 00 0C when listening with SSL
      if (arg0.length >= 4 && arg0[0] == 0x14 && arg0[1] == 0x00 && arg0[2] == 0x00 && arg0[3] == 0x0C) {
        pending = 0;
        return;
      }
    }
    // Any first chunk disarms the check, so only the very first chunk can be dropped.
    pending = 0;
    owner.onDataIn((Object) connectionId, arg0, arg1);
  }
  public void notifyDisconnected(int arg0, String arg1) {
    owner.handleDisconnected((Object) connectionId, arg0, arg1);
  }
  public void writeIndented(int arg0, String arg1) {
    owner.onError((Object) connectionId, arg0, arg1);
  }
  public void fireSSLServerAuthentication(byte[] arg0, String arg1, String arg2, String arg3, boolean[] arg4) {
    owner.onSSLClientAuthentication(this.connectionId, arg0, arg1, arg2, arg3, arg4);
  }
  public void fireSSLStatus(String arg0) {
    owner.onSSLStatus(this.connectionId, arg0);
  }

  /**
   * Always throws code 702; a connection can't be copied.
   */
  public Object clone() {
    throw new TelteTixException(702, "Clone is not supported by Connection.");
  }
  
}
