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
  
  public void notifyConnected(int statusCode, String description) {
    owner.onConnected((Object) connectionId, statusCode, description);
  }
  /**
   * Events reach the owner tagged with connectionId so it can tell connections apart.
   */
  public void notifyReadyToSend() {
    owner.onReadyToSend(connectionId);
  }
  public void notifyDataIn(byte[] text, boolean eol) {
    // When armed, a chunk shorter than four bytes is passed on unchecked.
    if (pending > 0) {
      // Drop a first chunk that starts with 14 00 00 0C when listening with SSL
      if (text.length >= 4 && text[0] == 0x14 && text[1] == 0x00 && text[2] == 0x00 && text[3] == 0x0C) {
        pending = 0;
        return;
      }
    }
    // Any first chunk disarms the check, so only the very first chunk can be dropped.
    pending = 0;
    owner.onDataIn((Object) connectionId, text, eol);
  }
  public void notifyDisconnected(int statusCode, String description) {
    owner.handleDisconnected((Object) connectionId, statusCode, description);
  }
  public void writeIndented(int errorCode, String description) {
    owner.onError((Object) connectionId, errorCode, description);
  }
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    owner.onSSLClientAuthentication(this.connectionId, certEncoded, certSubject, certIssuer, status, accept);
  }
  public void fireSSLStatus(String message) {
    owner.onSSLStatus(this.connectionId, message);
  }

  /**
   * Always throws code 702; a connection can't be copied.
   */
  public Object clone() {
    throw new TelteTixException(702, "Clone is not supported by Connection.");
  }
  
}
