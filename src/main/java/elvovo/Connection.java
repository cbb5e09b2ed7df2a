/*
 * Exposes the connection's settings as bean-style properties. Setters call impl's own setter
 * methods. Several getters instead read fields directly after casting impl to SSLFirewallControl
 * or RecordingSession. Setters that take a whole byte array clone it first, so later changes to
 * the caller's buffer do not reach the connection.
 */
package elvovo;

import EvnoTo.SSLFirewallControl;
import EvnoTo.TelteTixException;
import EvnoTo.RecordingSession;
import EvnoTo.SslConnection;
import EvnoTo.StringUtil;

/**
 * Wrapper over one SslConnection. Setters rethrow TelteTixException as ElvoVoException.
 */
public class Connection implements Cloneable {


  /**
   * Public because ConnectionMap reads it to turn a wrapper back into the raw connection.
   */
  public SslConnection impl = null;
  
  
  public Connection( SslConnection impl ) {
	  this.impl = impl;
  }

  public boolean getAcceptData() {
    // Getters that cast impl to SSLFirewallControl or RecordingSession need impl to be that type, or a
    // ClassCastException is thrown.
    return ((SSLFirewallControl) impl).autoRead;
  }

  public void setAcceptData(boolean autoRead) throws ElvoVoException {
    try {
      impl.setAcceptData(autoRead);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public int getBytesSent() {
    return impl.getBytesSent();
  }

  public boolean getConnected() {
    return impl.isConnected();
  }

  public void setConnected(boolean doConnect) throws ElvoVoException {
    try {
      impl.setConnected(doConnect); 
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public String getConnectionId() {
    return impl.connectionId;
  }

  /**
   * The whole array is cloned before it is handed on, so the caller may reuse its buffer; null is
   * passed through as null.
   */
  public void setDataToSend(byte[] newDataToSend) throws ElvoVoException {
    try {
      impl.setDataToSend(newDataToSend != null ? newDataToSend.clone() : null);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Unlike the whole-array overload, this one passes the array and range to sendDataRange without
   * making a copy.
   */
  public void setDataToSend(byte[] newDataToSend, int offset, int len) throws ElvoVoException {
    try {
      impl.sendDataRange(newDataToSend, offset, len);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Encodes the string with the platform default charset; a null string throws
   * NullPointerException before impl is reached.
   */
  public void setDataToSend(String newDataToSend) throws ElvoVoException {
    try {
      impl.setDataToSend(newDataToSend.getBytes());
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public byte[] getEOL() {
    return ((SSLFirewallControl) impl).sslSessionData;
  }

  /**
   * Follows the same copy rule as setDataToSend: a whole array is cloned and null stays null.
   */
  public void setEOL(byte[] eol) throws ElvoVoException {
    try {
      impl.setEOL(eol != null ? eol.clone() : null);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * offset and len select the part of eol that StringUtil.copyRange passes to impl.
   */
  public void setEOL(byte[] eol, int offset, int len) throws ElvoVoException {
    try {
      impl.setEOL(StringUtil.copyRange(eol, offset, len));
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Uses default-charset bytes; a null string throws before impl is called.
   */
  public void setEOL(String eol) throws ElvoVoException {
    try {
      impl.setEOL(eol.getBytes());
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public String getLocalAddress() {
    return impl.ensureSSLProvider();
  }

  public int getMaxLineLength() {
    return ((SSLFirewallControl) impl).maxLineLength;
  }

  public void setMaxLineLength(int maxLineLength) throws ElvoVoException {
    try {
      impl.setMaxLineLength(maxLineLength);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public String getRemoteHost() {
    return ((SSLFirewallControl) impl).remoteHost;
  }

  public int getRemotePort() {
    return ((SSLFirewallControl) impl).remotePort;
  }

  public boolean getSingleLineMode() {
    return ((SSLFirewallControl) impl).singleLineMode;
  }

  public void setSingleLineMode(boolean singleLineMode) throws ElvoVoException {
    try {
      impl.setSingleLineMode(singleLineMode);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public int getTimeout() {
    return ((RecordingSession) impl).timeoutSetting;
  }

  public void setTimeout(int timeout) throws ElvoVoException {
    try {
      impl.setTimeout(timeout);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void setUploadStream(java.io.InputStream stream) throws ElvoVoException {
    try {
      impl.startReading(stream);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Wraps whatever impl.clone returns in a new Connection.
   */
  public Object clone() throws CloneNotSupportedException {
    return new Connection((SslConnection) impl.clone());
  }
}
