/*
 * Wraps a SyslogClient engine as a serializable bean and also acts as that engine's listener.
 * Property accessors pass straight through to the engine and turn its ControlException into
 * TelteTixException, while the remote host and port getters read engine fields directly. config,
 * doEvents and sendPacket first verify the runtime license once per instance and then call the
 * engine. Engine callbacks arrive through fireError and firePacketIn, are repackaged as event
 * objects for the single registered listener, and any listener failure is reported back to the
 * engine.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.UdpControl;
import MiteRex.ControlException;
import MiteRex.SyslogListener;
import MiteRex.SyslogClient;
import MiteRex.ProtocolBase;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean wrapper around SyslogClient and also its event sink. Engine callbacks arrive through the
 * fire methods below and reach at most one listener.
 */
public class Syslog implements SyslogListener, Serializable{
  private transient String pendingText = null;
  /**
   * Created in the constructor and used by every accessor and operation; being transient, it is
   * not written by default serialization.
   */
  private transient SyslogClient engine = null;
  private transient SyslogEventListener eventListener = null;

  /**
   * A null or empty licenseKey means none was set, and getRuntimeLicense then asks LicenseChecker.
   */
  private String licenseKey = null;
  /**
   * Set only after verifyLicense returns normally. If it throws, the flag stays false and the next
   * config, doEvents or sendPacket call verifies again.
   */
  private boolean licenseChecked = false;

  public String getAbout(){
    return AboutPropertyEditor.getAboutText();
  }
  /**
   * The passed value is discarded, so About always reads back the text from AboutPropertyEditor.
   */
  public void setAbout(java.lang.String about){
    ;
  }
  /**
   * suppress is true only while the defaults are applied. It is reset afterwards even when a
   * ControlException from a setter was swallowed, so construction never throws it.
   */
  public Syslog(){
    try{
      engine = new SyslogClient(this, this);
      ((ProtocolBase) engine).initializing = true;
      engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      // defaults: syslog port 514 both ways, broadcast destination
      engine.setLocalPort(514);
      engine.setRemoteHost("255.255.255.255");
      engine.setRemotePort(514);
    }catch (ControlException ipe){
      ;
    }
    ((ProtocolBase) engine).initializing = false;
  }

  public boolean isActive(){
    return engine.isActive();
  }

  public void setActive(boolean active) throws TelteTixException{
    try{
      engine.setActive(active);
    }catch (ControlException ipe){
      throw new TelteTixException(ipe);
    }
  }

  public String getLocalHost(){
    return engine.getLocalHost();
  }

  public void setLocalHost(String localHost) throws TelteTixException{
    try{
      engine.setLocalHost(localHost);
    }catch (ControlException ipe){
      throw new TelteTixException(ipe);
    }
  }

  public int getLocalPort(){
    return engine.getLocalPort();
  }

  public void setLocalPort(int localPort) throws TelteTixException{
    try{
      engine.setLocalPort(localPort);
    }catch (ControlException ipe){
      throw new TelteTixException(ipe);
    }
  }

  public String getRemoteHost(){
    return ((UdpControl) engine).remoteHost;
  }

  public void setRemoteHost(String remoteHost) throws TelteTixException{
    try{
      engine.setRemoteHost(remoteHost);
    }catch (ControlException ipe){
      throw new TelteTixException(ipe);
    }
  }

  public int getRemotePort(){
    return engine.remotePort;
  }

  public void setRemotePort(int remotePort) throws TelteTixException{
    try{
      engine.setRemotePort(remotePort);
    }catch (ControlException ipe){
      throw new TelteTixException(ipe);
    }
  }

  /**
   * Example: with no key set, the first call asks LicenseChecker and caches a non-null answer in
   * licenseKey, so later calls return it directly. If the lookup throws or yields null, the method
   * returns an empty string and the next call asks again.
   */
  public String getRuntimeLicense(){
    if (licenseKey != null && licenseKey.length() > 0){
      return licenseKey;
    }
    try{
      licenseKey = LicenseChecker.fetchLicense(62, syslogClass==null?(syslogClass = classForName("teltetix.Syslog")):syslogClass, new int[1]);
    }catch (Exception ex){
      ;
    }
    if (licenseKey == null){
      return "";
    }
    return licenseKey;
  }

  /**
   * An empty string leaves the stored key unchanged. For "-", the first check stores it and the
   * second clears it, so no key remains and the next getRuntimeLicense consults LicenseChecker.
   */
  public void setRuntimeLicense(String license){
    if (license != null && license.length() > 0){
      licenseKey = license;
    }
    // "-" clears the stored license
    if (license.equals("-")){
      licenseKey = null;
    }
  }

  /**
   * Passes the configuration string to the engine unchanged and returns its reply.
   */
  public String config(String configurationString) throws TelteTixException{
    try{
      // the runtime license is validated once, on first use
      if (!licenseChecked){
        LicenseChecker.verifyLicense(62, syslogClass==null?(syslogClass = classForName("teltetix.Syslog")):syslogClass, licenseKey);
        licenseChecked = true;
      }
      return engine.config(configurationString);
    }catch (ControlException ipe){
      throw new TelteTixException(ipe);
    }
  }

  /**
   * Runs the same one-time license check as config, then hands control to engine.processEvents.
   */
  public void doEvents() throws TelteTixException{
    try{
      if (!licenseChecked){
        LicenseChecker.verifyLicense(62, syslogClass==null?(syslogClass = classForName("teltetix.Syslog")):syslogClass, licenseKey);
        licenseChecked = true;
      }
      engine.processEvents();
    }catch (ControlException ipe){
      throw new TelteTixException(ipe);
    }
  }

  public void sendPacket(int facility, int severity, String message) throws TelteTixException{
    try{
      if (!licenseChecked){
        LicenseChecker.verifyLicense(62, syslogClass==null?(syslogClass = classForName("teltetix.Syslog")):syslogClass, licenseKey);
        licenseChecked = true;
      }
      // facility, severity and message reach the engine unchanged; no range checks happen here.
      engine.log(facility, severity, message);
    }catch (ControlException ipe){
      throw new TelteTixException(ipe);
    }
  }
  public void writeObject(ObjectOutputStream out) throws IOException{
  }
  public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
  }
  /**
   * The listener is copied to a local first, so a concurrent removeSyslogEventListener cannot null
   * it between the check and the call. A Throwable from the listener is wrapped as a
   * ControlException with code -1 and passed to engine.reportError rather than propagated.
   */
  public void fireError(int errorCode, java.lang.String description){
    SyslogEventListener listener = eventListener;
    if (listener != null){
      SyslogErrorEvent event = new SyslogErrorEvent(this);
      event.errorCode = errorCode;
      event.description = description;
      try{
        listener.error(event);
      }catch (Throwable t){
        ControlException ipe = new ControlException(t, -1, "External application error: " + t.getMessage());
        engine.reportError(ipe);
      }
    }
  }
  public void firePacketIn(int facilityCode, java.lang.String facility, int severityCode, java.lang.String severity, java.lang.String timestamp, java.lang.String hostname, java.lang.String message, boolean conforms, byte packet[], java.lang.String sourceAddress, int sourcePort){
    SyslogEventListener listener = eventListener;
    if (listener != null){
      SyslogPacketInEvent event = new SyslogPacketInEvent(this);
      event.facilityCode = facilityCode;
      event.facility = facility;
      event.severityCode = severityCode;
      event.severity = severity;
      event.timestamp = timestamp;
      event.hostname = hostname;
      event.message = message;
      event.conforms = conforms;
      event.packet = packet;
      event.sourceAddress = sourceAddress;
      event.sourcePort = sourcePort;
      try{
        listener.packetIn(event);
      }catch (Throwable t){
        ControlException ipe = new ControlException(t, -1, "External application error: " + t.getMessage());
        SyslogErrorEvent eevent = new SyslogErrorEvent(this);
        eevent.errorCode = ipe.errorCode;
        eevent.description = ipe.getMessage();
        listener.error(eevent);
        engine.reportError(ipe);
      }
    }
  }
  /**
   * Only one listener is kept. Adding replaces the current one, and removing clears it only
   * if it is the one passed.
   */
  public synchronized void addSyslogEventListener(SyslogEventListener syslogEventListener) throws TooManyListenersException{
    eventListener = syslogEventListener;
  }
  /**
   * The comparison is by identity, so passing a different listener object, even an equal one,
   * leaves the current one registered.
   */
  public synchronized void removeSyslogEventListener(SyslogEventListener syslogEventListener){
    if (eventListener == syslogEventListener)
      eventListener = null;
  }
  /**
   * Wraps ClassNotFoundException as NoClassDefFoundError so the lookup fits in the inline cache
   * expressions used for syslogClass.
   */
  public static Class classForName(String s){
    try{
      return Class.forName(s);
    }catch (ClassNotFoundException cnfe){
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
  /**
   * Cache for the Syslog class passed to LicenseChecker; it is null until the first license call
   * resolves it.
   */
  public static Class syslogClass;
}
