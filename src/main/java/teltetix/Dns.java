package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ControlException;
import MiteRex.DnsResolver;
import MiteRex.DnsResponseListener;
import MiteRex.ProtocolBase;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * TelteTix Dns bean.
 * <p>
 * This component performs Reverse DNS queries and lookups.
 */
public class Dns implements DnsResponseListener, Serializable {


/* <Hidden/> */
  private transient String lastResult = null;


/* <Hidden/> */
  public static final int qtAddress = 1;

/* <Hidden/> */
  public static final int qtNS = 2;

/* <Hidden/> */
  public static final int qtMD = 3;

/* <Hidden/> */
  public static final int qtMF = 4;

/* <Hidden/> */
  public static final int qtCName = 5;

/* <Hidden/> */
  public static final int qtSOA = 6;

/* <Hidden/> */
  public static final int qtMailBox = 7;

/* <Hidden/> */
  public static final int qtMailGroup = 8;

/* <Hidden/> */
  public static final int qtMR = 9;

/* <Hidden/> */
  public static final int qtNULL = 10;

/* <Hidden/> */
  public static final int qtWKS = 11;

/* <Hidden/> */
  public static final int qtPointer = 12;

/* <Hidden/> */
  public static final int qtHostInfo = 13;

/* <Hidden/> */
  public static final int qtMailInfo = 14;

/* <Hidden/> */
  public static final int qtMX = 15;

/* <Hidden/> */
  public static final int qtText = 16;

/* <Hidden/> */
  public static final int qtRP = 17;

/* <Hidden/> */
  public static final int qtAFSDB = 18;

/* <Hidden/> */
  public static final int qtX25 = 19;

/* <Hidden/> */
  public static final int qtISDN = 20;

/* <Hidden/> */
  public static final int qtRT = 21;

/* <Hidden/> */
  public static final int qtAAAA = 28;

/* <Hidden/> */
  public static final int qtSRV = 33;

/* <Hidden/> */
  public static final int qtNAPTR = 35;

/* <Hidden/> */
  public static final int qtRevLookup = 100;

/* <Hidden/> */
  public static final int rsAnswerSection = 0;

/* <Hidden/> */
  public static final int rsNameServerSection = 1;

/* <Hidden/> */
  public static final int rsAdditionalRecordsSection = 2;


/* <Hidden/> */
  private transient DnsResolver engine = null;
/* <Hidden/> */
  private transient DnsEventListener eventListener = null;
/* <Hidden/> */
  private String runtimeLicense = null;
/* <Hidden/> */
  private boolean configured = false;
/* <Hidden/> */
  private static Class dnsClass;



  /**
  * Returns version information and other about data for this component.
  */
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }

  /**
  * Returns version information and other about data for this component.
  */
  public void setAbout(String about) { }

/* <DefaultMember/> */
  public Dns() {
    // Both engine arguments are this bean, which implements DnsResponseListener. The initializing
    // flag is cleared after the try block even if setup failed, and a ControlException thrown here
    // is ignored.
    try {
      engine = new DnsResolver(this, this);
      ((ProtocolBase) engine).initializing = true;
      engine.setGuiAvailable(Beans.isGuiAvailable());
      // The default timeout is 60 until setTimeout changes it.
      engine.setTimeout(60);
    }
    catch (ControlException e) {
    }
    ((ProtocolBase) engine).initializing = false;
  }


  /**
  * The port to connect to on the DNS Server.
  */
  public int getDNSPort() {
    return engine.getDNSPort();
  }

  /**
  * The port to connect to on the DNS Server.
  */
  public void setDNSPort(int dnsPort) throws TelteTixException {
    try {
      engine.setDNSPort(dnsPort);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * The address of the DNS Server.
  */
  public String getDNSServer() {
    return engine.getHost();
  }

  /**
  * The address of the DNS Server.
  */
  public void setDNSServer(String host) throws TelteTixException {
    try {
      engine.setHost(host);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * The current status of the component.
  */
  public boolean isIdle() {
    return engine.isIdle();
  }

  /**
  * The name of the local host or user-assigned IP interface through which connections are initiated or accepted.
  */
  public String getLocalHost() {
    return engine.getLocalHost();
  }

  /**
  * The name of the local host or user-assigned IP interface through which connections are initiated or accepted.
  */
  public void setLocalHost(String localHost) throws TelteTixException {
    try {
      engine.setLocalHost(localHost);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * The record type to query.
  */
  public int getQueryType() {
    return engine.queryType;
  }

  /**
  * The record type to query.
  */
  public void setQueryType(int queryType) throws TelteTixException {
    try {
      engine.queryType=queryType;
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * Collection of records in the last response.
  */
  public DNSRecordList getRecords() {
    // Each call wraps the engine's current list in a new read-only view, so addAll through that
    // view throws UnsupportedOperationException.
    return new DNSRecordList(engine.getRecordList(), true);
  }

  /**
  * The source of records provided in the Records properties .
  */
  public int getRecordSource() {
    return engine.recordSource;
  }

  /**
  * The source of records provided in the Records properties .
  */
  public void setRecordSource(int recordSource) throws TelteTixException {
    try {
      engine.setRecordSource(recordSource);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * Determines whether to ask the DNSServer to recursively query other servers.
  */
  public boolean isRecursive() {
    return engine.recursionDesired;
  }

  /**
  * Determines whether to ask the DNSServer to recursively query other servers.
  */
  public void setRecursive(boolean recursive) throws TelteTixException {
    try {
      engine.recursionDesired=recursive;
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * The id of the current DNS request.
  */
  public int getRequestId() {
    return engine.getRequestId();
  }

  /**
  * The id of the current DNS request.
  */
  public void setRequestId(int requestId) throws TelteTixException {
    try {
      engine.setRequestId(requestId);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * A standard string interpretation of %StatusCode%.
  */
  public String getStatus() {
    return engine.getStatusMessage();
  }

  /**
  * The success or error code for the DNS query.
  */
  public int getStatusCode() {
    return engine.getErrorCode();
  }

  /**
  * A timeout for the component.
  */
  public int getTimeout() {
    return engine.timeout;
  }

  /**
  * A timeout for the component.
  */
  public void setTimeout(int timeout) throws TelteTixException {
    try {
      engine.setTimeout(timeout);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


/* <ShowInEditor name="RuntimeLicense" group="About" /> */
/* <DefaultGroup name="About"/> */
  /**
  * The RuntimeLicense property enables the user to set the runtime license for
  * the component.
  */
  public String getRuntimeLicense() {
    // While the license is null or empty it is looked up again on every read. Lookup errors are
    // ignored, and "" is returned instead of null. The Dns class is loaded once and then cached.
    if (runtimeLicense == null || runtimeLicense.length() <= 0) {
      try {
        runtimeLicense = LicenseChecker.fetchLicense(58, dnsClass == null ? (dnsClass = loadClass("teltetix.Dns")) : dnsClass, new int[1]);
      }
      catch (Exception e) {
      }
    }
    return (runtimeLicense == null ? "" : runtimeLicense);
  }

  /**
  * The RuntimeLicense property enables the user to set the runtime license for
  * the component. Setting "-" clears it.
  */
  public void setRuntimeLicense(String runtimeLicense) {
    // Null or empty input leaves the stored license unchanged. "-" is first stored and then
    // cleared to null, so the next read looks the license up again.
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      this.runtimeLicense = runtimeLicense;

    if ("-".equals(runtimeLicense))
      this.runtimeLicense = null;
  }



/* <Hidden/> */
  public String config(String configurationString) throws TelteTixException {
    try {
      // The license check runs before the first engine call only. If the check throws, configured
      // stays false and the next call checks again.
      if (!configured) {
        LicenseChecker.verifyLicense(58, dnsClass == null ? (dnsClass = loadClass("teltetix.Dns")) : dnsClass, runtimeLicense);
        configured = true;
      }
      return engine.config(configurationString);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
}




/* <Hidden/> */
  public void doEvents() throws TelteTixException {
    try {
      // Uses the same one-time license check as config.
      if (!configured) {
        LicenseChecker.verifyLicense(58, dnsClass == null ? (dnsClass = loadClass("teltetix.Dns")) : dnsClass, runtimeLicense);
        configured = true;
      }
      engine.processEvents();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
}

/* <Hidden/> */
  public String getFieldValue(int index, String name) throws TelteTixException {
    try {
      // Uses the same one-time license check as config.
      if (!configured) {
        LicenseChecker.verifyLicense(58, dnsClass == null ? (dnsClass = loadClass("teltetix.Dns")) : dnsClass, runtimeLicense);
        configured = true;
      }
      return engine.getRecordValue(index, name);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


/* <Hidden/> */
  public void interrupt() throws TelteTixException {
    try {
      // Uses the same one-time license check as config.
      if (!configured) {
        LicenseChecker.verifyLicense(58, dnsClass == null ? (dnsClass = loadClass("teltetix.Dns")) : dnsClass, runtimeLicense);
        configured = true;
      }
      engine.interrupt();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


/* <Hidden/> */
  public void query(String hostname) throws TelteTixException {
    try {
      // Uses the same one-time license check as config.
      if (!configured) {
        LicenseChecker.verifyLicense(58, dnsClass == null ? (dnsClass = loadClass("teltetix.Dns")) : dnsClass, runtimeLicense);
        configured = true;
      }
      engine.lookup(hostname);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }



  public void writeObject(ObjectOutputStream stream) throws IOException {
  }

  public void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
  }

/* <Hidden/> */
  public void fireError(int errorCode, String description) {
    // With no listener registered the event is dropped. A listener exception is wrapped with error
    // code -1 and reported to the engine, so it does not reach the caller.
    DnsEventListener listener = eventListener;
    if (listener != null) {
      DnsErrorEvent e = new DnsErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        listener.error(e);
      }
      catch (Throwable t) {
        ControlException c = new ControlException(t, -1, ("External application error: "+t.getMessage()));
        this.engine.reportError(c);
      }
    }
  }

/* <Hidden/> */
  public void fireResponse(int requestId, String domain, int statusCode, String description, boolean authoritative) {
    // With no listener registered the event is dropped. A listener exception first becomes an
    // error event on the same listener and is then reported to the engine. An exception thrown by
    // that error handler is not caught here.
    DnsEventListener listener = eventListener;
    if (listener != null) {
      DnsResponseEvent e = new DnsResponseEvent(this);
      e.requestId = requestId;
      e.domain = domain;
      e.statusCode = statusCode;
      e.description = description;
      e.authoritative = authoritative;
      try {
        listener.response(e);
      }
      catch (Throwable t) {
        ControlException c = new ControlException(t, -1, ("External application error: "+t.getMessage()));
        DnsErrorEvent ee = new DnsErrorEvent(this);
        ee.errorCode = c.errorCode;
        ee.description = c.getMessage();
        listener.error(ee);
        this.engine.reportError(c);
      }
    }
  }


/* <ShowInEditor name="DnsEvent" /> */
  public synchronized void addDnsEventListener(DnsEventListener listener) throws TooManyListenersException {
    // Only one listener is held, and adding a listener replaces the previous one. The declared
    // TooManyListenersException is not thrown by this body.
    this.eventListener = listener;
  }

/* <HideInEditor name="DnsEvent" /> */
  public synchronized void removeDnsEventListener(DnsEventListener listener) {
    if (this.eventListener == listener)
      this.eventListener = null;
  }


  /**
  * Loads a class by name.
  */
  protected static Class loadClass(String className) {
    // Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so callers that use it
    // inside expressions need no try block.
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
