package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.DataListener;
import MiteRex.ControlException;
import MiteRex.ProtocolBase;
import MiteRex.StringUtil;
import MiteRex.UdpControl;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * The Mcast is a UDP multicast implementation component.
 *
 * The Mcast component provides easy access to UDP multicast transmission.
 * UDP is a stateless, connection-less protocol used frequently for streaming
 * transmission in hosts that run TCP/IP.
 */
public class Mcast 
	implements DataListener, Serializable
{
                private transient String aboutText = null;
  public String getAbout()
  {
    // The text comes from AboutPropertyEditor, not from this instance. setAbout ignores its
    // argument, so the value never changes.
    return AboutPropertyEditor.getAboutText();
  }
  public void setAbout(String integralComponentLicense) {}

  /**
   * Every property and operation below goes through this engine, so it must be non-null once the
   * constructor returns.
   */
  private transient UdpControl engine = null;

  /**
   * At most one listener is held. Adding a listener replaces the previous one, and removing clears
   * it only if it is the one passed.
   */
  private transient McastEventListener eventListener  = null;

  
  public Mcast()
  {
    try
    {
      // Defaults are applied while initializing is true: local port 0, empty group and remote
      // host, remote port 0, time-to-live 7. The flag is reset outside the try block, so it is
      // cleared even when one of these setters throws.
      engine = new UdpControl(this, this);
      ((ProtocolBase) engine).initializing = true;
      engine.setGuiAvailable(Beans.isGuiAvailable());
      engine.setLocalPort(0);
      engine.joinGroup("");
      engine.setRemoteHost("");
      engine.setRemotePort(0);
      engine.setTrafficClass(7);
    }
    catch (ControlException e)
    {
    }

((ProtocolBase) engine).initializing = false;
  }
  
  /**
   *  Enables or disables data reception (the DataIn event).
   */
  public boolean isAcceptData()
  {
    // This reads the engine field directly rather than through a getter, as do the multicast
    // group, receive interface, remote host and remote port getters.
    return engine.receiveEnabled;
  }

  public void setAcceptData(boolean newAcceptData) throws TelteTixException
  {
    try
    {
      engine.setReceiving(newAcceptData);
    }
    catch (ControlException e)
    {
      // Every ControlException from the engine is rethrown wrapped in TelteTixException, which is
      // the only checked exception callers of this class see.
      throw (new TelteTixException(e));
    }
  }

  /**
   *  Enables or disables sending and receiving of data.
   */
  public boolean isActive()
  {
    return engine.isActive();
  }

  public void setActive(boolean newActive) throws TelteTixException
  {
    try
    {
      engine.setActive(newActive);
    }
    catch (ControlException e)
    {
      throw (new TelteTixException(e));
    }
  }

  /**
   * A string of data to be sent to the remote host. Write-only property.
   */
  public void setDataToSend(byte[] newDataToSend) throws TelteTixException
  {
    try
    {
      // The array is cloned, so changing the caller's array afterwards does not change the data to
      // send. Null is passed through as null.
      engine.sendData(newDataToSend != null ? newDataToSend.clone() : null);
    }
    catch (ControlException e)
    {
      throw (new TelteTixException(e));
    }
  }

  /**
   * The name of the local host or user-assigned IP interface through which connections are initiated or accepted.
   */
  public String getLocalHost()
  {
    return engine.getLocalHost();
  }

  public void setLocalHost(String newLocalHost) throws TelteTixException
  {
    try
    {
      engine.setLocalHost(newLocalHost);
    }
    catch (ControlException e)
    {
      throw (new TelteTixException(e));
    }
  }

  /**
   * The UDP port in the local host where MCast binds.
   */
  public int getLocalPort()
  {
    return engine.getLocalPort();
  }

  public void setLocalPort(int newLocalPort) throws TelteTixException
  {
    try
    {
      engine.setLocalPort(newLocalPort);
    }
    catch (ControlException e)
    {
      throw (new TelteTixException(e));
    }
  }

  /**
   * Enables or disables loopback of data sent to the multicast group.
   */
  public boolean isLoopback()
  {
    return engine.isLoopback();
  }

  public void setLoopback(boolean newLoopback) throws TelteTixException
  {
    try
    {
      engine.setLoopback(newLoopback);
    }
    catch (ControlException e)
    {
      throw (new TelteTixException(e));
    }
  }

  /**
   * Multicast group to join or leave.
   */
  public String getMulticastGroup()
  {
    return engine.groupAddress;
  }

  public void setMulticastGroup(String newMulticastGroup) throws TelteTixException
  {
    try
    {
      engine.joinGroup(newMulticastGroup);
    }
    catch (ControlException e)
    {
      throw (new TelteTixException(e));
    }
  }

  /**
   * The interface to receive multicast packets with. If empty, default is used.
   */
  public String getReceiveInterface()
  {
    return engine.getLocalInterface();
  }

  public void setReceiveInterface(String newReceiveInterface) throws TelteTixException
  {
    try
    {
      engine.setLocalInterface(newReceiveInterface);
    }
    catch (ControlException e)
    {
      throw (new TelteTixException(e));
    }
  }

  /**
   * The address of the remote host (multicast group).
   */
  public String getRemoteHost()
  {
    return engine.remoteHost;
  }

  public void setRemoteHost(String newRemoteHost) throws TelteTixException
  {
    try
    {
      engine.setRemoteHost(newRemoteHost);
    }
    catch (ControlException e)
    {
      throw (new TelteTixException(e));
    }
  }

  /**
   * The UDP port in the remote host.
   */
  public int getRemotePort()
  {
    return engine.remotePort;
  }

  public void setRemotePort(int newRemotePort) throws TelteTixException
  {
    try
    {
      engine.setRemotePort(newRemotePort);
    }
    catch (ControlException e)
    {
      throw (new TelteTixException(e));
    }
  }

  /**
   * The interface to send multicast packets from. If empty, default is used.
   */
  public String getSendInterface()
  {
    return engine.getLocalInterface();
  }

  public void setSendInterface(String newSendInterface) throws TelteTixException
  {
    try
    {
      engine.setLocalInterface(newSendInterface);
    }
    catch (ControlException e)
    {
      throw (new TelteTixException(e));
    }
  }

  /**
   * The maximum number of subnets that a multicast datagram can traverse.
   */
  public int getTimeToLive()
  {
    return engine.getTrafficClass();
  }

  public void setTimeToLive(int newTimeToLive) throws TelteTixException
  {
    try
    {
      engine.setTrafficClass(newTimeToLive);
    }
    catch (ControlException e)
    {
      throw (new TelteTixException(e));
    }
  }

  /**
   * Sets the data to be sent to the remote host to the part of the given
   * byte array that starts at offset and has the given length.
   */
  public void setDataToSend(byte[] data, int offset, int length) throws TelteTixException
  {
    try
    {
      // Only length bytes starting at offset are passed on. For example, offset 2 and length 3 on
      // a 10-byte array pass bytes 2, 3 and 4.
      engine.sendData(StringUtil.copyRange(data, offset, length));
    }
    catch (ControlException e)
    {
    throw (new TelteTixException(e));
    }
  }

  /**
   * Sets the data to be sent to the remote host to the given string,
   * converted to a byte array.
   */
  public void setDataToSend(String string) throws TelteTixException
  {
    try
    {
      // This encodes with the platform default charset, so non-ASCII text may give different bytes
      // on different hosts. A null string throws NullPointerException, not TelteTixException.
      engine.sendData(string.getBytes());
    }
    catch (ControlException e)
    {
    throw (new TelteTixException(e));
    }
  }

// **************************
// *** Begin Runtime code
  private String runtimeLicense = null;
  private boolean licenseChecked = false;
  public String getRuntimeLicense()
  {
    // A license set by the caller takes precedence. Otherwise one is looked up through
    // LicenseChecker and kept, and a failed lookup yields an empty string, never null.
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;
    try
    {
      // The class object is loaded once and cached in mcastClass for all later lookups and checks.
      runtimeLicense = LicenseChecker.fetchLicense(0x1a, mcastClass == null ? (mcastClass = loadClass("teltetix.Mcast")) : mcastClass, new int[1]);
    }
    catch (Exception ex)
    {
    }
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  /**
   * A null or empty key leaves the current value in place. "-" clears it, so the next
   * getRuntimeLicense looks it up again.
   */
  public void setRuntimeLicense(String runtimeLicenseKey)
  {
    if (runtimeLicenseKey != null && runtimeLicenseKey.length() > 0)
      this.runtimeLicense = runtimeLicenseKey;
    if ("-".equals(runtimeLicenseKey))
      this.runtimeLicense = null;
  }

  public String config(String configurationString) throws TelteTixException
  {
    try
    {
      // The license check runs once per instance, before the first config, doEvents or send.
      // licenseChecked is set only after checkLicense returns without throwing, so a failed check
      // is repeated on the next call.
      if (!licenseChecked)
      {
        LicenseChecker.verifyLicense(0x1a, mcastClass == null ? (mcastClass = loadClass("teltetix.Mcast")) : mcastClass, runtimeLicense);
        licenseChecked = true;
      }
      return engine.config(configurationString);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }

  public void doEvents() throws TelteTixException
  {
    try
    {
      if (!licenseChecked)
      {
        // This is the same one-time check as in config.
        LicenseChecker.verifyLicense(0x1a, mcastClass == null ? (mcastClass = loadClass("teltetix.Mcast")) : mcastClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.processEvents();
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }

  public void send(byte [] data) throws TelteTixException
  {
    try
    {
      if (!licenseChecked)
      {
        // This is the same one-time check as in config.
        LicenseChecker.verifyLicense(0x1a, mcastClass == null ? (mcastClass = loadClass("teltetix.Mcast")) : mcastClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.sendBytes(data);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }

// *** End Runtime code
// ************************

  public void writeObject(ObjectOutputStream stream) throws IOException
  {
  }
  
  public void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
  {
  }

//EventSender
  public void fireDataIn(byte[] datagram, String sourceAddress, int sourcePort)
  {
    McastEventListener listener = eventListener;
    if (listener != null)
    {
      // Events are dropped when no listener is registered. A Throwable from the listener does not
      // reach the engine's caller: it becomes error code -1, is passed to the same listener's
      // error handler and is reported to the engine.
      McastDataInEvent e = new McastDataInEvent(this);

      e.datagram = datagram;
      e.sourceAddress = sourceAddress;
      e.sourcePort = sourcePort;
      try
      {
        listener.dataIn(e);
      }
      catch (Throwable th)
      {
        ControlException newEx = new ControlException(th, -1,
          "External application error: " + th.getMessage());
        McastErrorEvent err2 = new McastErrorEvent(this);
        err2.errorCode = newEx.errorCode;
        err2.description = newEx.getMessage();
        listener.error(err2);
        engine.reportError(newEx);
      }
    }
  }
  public void fireError(int errorCode, String description)
  {
    McastEventListener listener = eventListener;
    if (listener != null)
    {
      McastErrorEvent e = new McastErrorEvent(this);

      e.errorCode = errorCode;
      e.description = description;
      try
      {
        listener.error(e);
      }
      catch (Throwable th)
      {
        // Unlike the other fire methods, a failing error handler is not sent a second error event;
        // the failure is only reported to the engine.
        ControlException newEx = new ControlException(th, -1,
          "External application error: " + th.getMessage());
        engine.reportError(newEx);
      }
    }
  }
  public void fireReadyToSend()
  {
    McastEventListener listener = eventListener;
    if (listener != null)
    {
      McastReadyToSendEvent e = new McastReadyToSendEvent(this);

      try
      {
        listener.readyToSend(e);
      }
      catch (Throwable th)
      {
        ControlException newEx = new ControlException(th, -1,
          "External application error: " + th.getMessage());
        McastErrorEvent err2 = new McastErrorEvent(this);
        err2.errorCode = newEx.errorCode;
        err2.description = newEx.getMessage();
        listener.error(err2);
        engine.reportError(newEx);
      }
    }
  }

  
  public synchronized void addMcastEventListener(McastEventListener l) throws TooManyListenersException
  {
    eventListener = l;
  }

  public synchronized void removeMcastEventListener(McastEventListener l)
  {
    if (eventListener == l)
      eventListener = null;
  }

public static Class mcastClass;

/**
 * This turns a missing class into NoClassDefFoundError, an unchecked error, so the caching
 * expressions that call it need no try block.
 */
public static Class loadClass(String classToLoad)
{
  try
  {
    return Class.forName(classToLoad);
  }
  catch (ClassNotFoundException e)
  { 
    throw new NoClassDefFoundError(e.getMessage());
  }
}

}
