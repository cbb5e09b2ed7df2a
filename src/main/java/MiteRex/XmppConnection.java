package MiteRex;

import java.io.InputStream;
import java.net.Socket;

public class XmppConnection extends ConnectionBase implements Cloneable {

  // ----- Constants and Fields -----
  
  // Private constants and variables.
  
  private ConnectionManager manager;
  private int skipCount;

  public boolean connected;
  public String connectionId;
  
  
  // ----- Base Class Overrides -----
  
  public XmppConnection(ConnectionManager manager, Socket socket, Object owner, String id){
    super(null, socket, owner);
    this.manager = manager;
    // skipCount is non-zero only on SSL connections. onPacket clears it on the first packet, so
    // only that packet is checked for the marker.
    this.skipCount = (sslWaitMode != 3) ? 16 : 0;
    this.connected = false;
    this.connectionId = id;
  }

  // ----- Public Methods -----
  
  public void setConnected(boolean connected) {
    this.connected = connected;
  }
  
  public boolean isConnected() {
    return connected;
  }

  public void onInputStream(InputStream in){
    sendStream(in);
    return;
  }

  public String getAddressString() {
    return remoteHost;
  }
  
  // ----- Event Firers -----

 public void notifyConnected(int statusCodeOnConnect, String descOnConnect) {
   // Every event is passed to the manager tagged with connectionId, so the manager can tell
   // connections apart.
   manager.onStatusChanged(connectionId, statusCodeOnConnect, descOnConnect);
  }
  
  public void onClosed() {
    manager.onReadyToSend(connectionId);
  }
 
  public void processReceived(byte[] packetToReceive, boolean complete) {
    // Only the first packet is checked for this marker; a matching one is dropped.
    if ((skipCount > 0) && (packetToReceive[0] == 0x14) && (packetToReceive[1] == 0) && (packetToReceive[2] == 0) && (packetToReceive[3] == 12)) {
      skipCount = 0;
      return;
    }
    skipCount = 0;  
    manager.onDataIn(connectionId, packetToReceive, complete);
    return;
  }

  public void notifyDisconnected(int statCode, String descOnDisconnect) {
    manager.onDisconnected(connectionId, statCode, descOnDisconnect);
   return;
  }
 
 public void fireError(int errtypeOnFireError, String descOnFireError) {
   manager.onError(connectionId, errtypeOnFireError, descOnFireError);
    return;
  }
 
 public void onCertificateCheck(byte[] packetToReceive, String messageid, String previousid, String networkid, boolean[] statusCodeValidate) {
    manager.forwardExtendedResponse(connectionId, packetToReceive, messageid, previousid, networkid, statusCodeValidate);
    return;
  }
  
  public void dispatchLog(String line) {
    manager.onResult(connectionId, line);
    return;
  }

  public Object clone() {
    // Always refuses. ControlException is thrown without a throws clause here, so it is unchecked.
    throw new ControlException(702, "Clone is not supported by Connection.");
  }
}
