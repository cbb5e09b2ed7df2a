/*
 * Wraps a WebDavClient engine as a JavaBean-style component: getters and setters read or write
 * engine state, and operation methods such as listDirectory, lockResource or getResource run a
 * one-time license check and then delegate to the engine. The engine is given this object as its
 * ProtocolListener, and the fire methods turn their arguments into event objects for the single
 * registered WebdavEventListener. Checked ControlExceptions from the engine reach callers as
 * TelteTixException. Exceptions thrown by listener code are turned into error events and reported
 * back to the engine.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ProxySettings;
import MiteRex.ControlException;
import MiteRex.ProtocolListener;
import MiteRex.WebDavClient;
import MiteRex.ConnectionBase;
import MiteRex.ProtocolBase;
import MiteRex.Endpoint;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serializable is declared, but engine, eventListener and reserved are transient, so
 * runtimeLicense and licenseChecked are the only plain instance state.
 */
public class Webdav 
                  implements ProtocolListener, java.io.Serializable
{
  private transient String reserved = null;


  /**
   * Values accepted by setAuthScheme; the constructor starts a new instance at 0, which is
   * authBasic.
   */
  public static final int authBasic = 0;
  public static final int authDigest = 1;
  public static final int authProprietary = 2;
  public static final int authNone = 3;
  public static final int authNtlm = 4;

  /**
   * Values for the depth property; the constructor leaves depth at 0, which is dpUnspecified.
   */
  public static final int dpUnspecified = 0;
  public static final int dpResourceOnly = 1;
  public static final int dpImmediateChildren = 2;
  public static final int dpInfinity = 3;

  /**
   * Values for the follow-redirects property held in engine.redirectMode; the constructor starts
   * it at 0, which is frNever.
   */
  public static final int frNever = 0;
  public static final int frAlways = 1;
  public static final int frSameScheme = 2;

  /**
   * Assigned only in the constructor, so every property and method of this class works on this one
   * engine instance; being transient, it is not part of any serialized form.
   */
  private transient WebDavClient engine = null;
  /**
   * Holds at most one listener; addWebdavEventListener overwrites it, and each fire method copies
   * it into a local before use.
   */
  private transient WebdavEventListener eventListener = null;
  /**
   * Set through setRuntimeLicense or filled lazily by getRuntimeLicense, and handed to
   * LicenseChecker.verifyLicense on the first operation call.
   */
  private String runtimeLicense = null;
  /**
   * Becomes true only after verifyLicense returns without throwing, so a failed check is tried
   * again on the next operation call; once true, later calls skip the check even if runtimeLicense
   * changes.
   */
  private boolean licenseChecked = false;
  /**
   * Filled on first use by the ternary in each license call, which stores the result of
   * classForName here so later calls reuse the loaded Class instead of looking it up again.
   */
  public static java.lang.Class webdavClass;
    
  /**
   * The text comes from AboutPropertyEditor on every call.
   */
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  /**
   * Accepts and discards the value, so the About text cannot be changed through this setter.
   */
  public void setAbout(String value) { }


  public Webdav() 
  {
    // The engine's constructing flag is raised before the starting values are applied and lowered
    // after this try block, even when a ControlException cuts the setup short, because that
    // exception is caught and ignored.
    try 
    {
      // This object is passed for both constructor arguments; since Webdav implements
      // ProtocolListener, the engine can call back into the fire methods below.
      this.engine = new WebDavClient(this, this);
      ((ProtocolBase) this.engine).constructing = true;
      
      // The engine is told whether a GUI is available, as java.beans.Beans reports for the current
      // environment.
      this.engine.setGuiAvailable(Beans.isGuiAvailable());
      this.engine.setAccept("");
      // 0 is authBasic, so a fresh instance starts with basic authentication selected.
      this.engine.setAuthScheme(0);
      // Depth 0 is dpUnspecified, and on the next line redirectMode 0 is frNever.
      this.engine.depth = 0;
      this.engine.redirectMode = 0;
      this.engine.setOutputFile("");
      this.engine.setLockOwner("");
      this.engine.sendUpload("");
      this.engine.setLockTimeout(0);
      this.engine.sendRequest("");
      this.engine.parseAuthChallenge("write");
      this.engine.setPassword("");
      // Timeout starts at 60, and the transferred-data limit on the next line at 65536, which is
      // 64 × 1024.
      this.engine.setTimeout(60);
      this.engine.setTransferredDataLimit(65536L);
      this.engine.setUserName("");
    }
    catch (ControlException ex) { }
    ((ProtocolBase) this.engine).constructing = false;
  }


  /**
   * Reads the engine's accept field directly rather than through an accessor.
   */
  public String getAccept() 
  {
    
    return this.engine.accept;
    
  }
  /**
   * Every property setter follows this shape: a ControlException from the engine is rethrown
   * wrapped in TelteTixException, and any other exception passes through unchanged.
   */
  public void setAccept(String value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.setAccept(value);
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  public int getAuthScheme() 
  {
    
    return this.engine.getAuthScheme();
    
  }
  public void setAuthScheme(int value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.setAuthScheme(value);
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  public boolean isConnected() 
  {
    
    return this.engine.isConnected();
    
  }
  /**
   * The connection state is changed through the engine, and isConnected reads it back from the
   * same engine.
   */
  public void setConnected(boolean value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.setConnected(value);
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  /**
   * A new HTTPCookieList wrapper is built around engine.cookies on each call, so two calls return
   * distinct wrapper objects over the same engine field.
   */
  public HTTPCookieList getCookies() 
  {
    
    return new HTTPCookieList(this.engine.cookies, false);
    
  }

  public int getDepth() 
  {
    
    return this.engine.depth;
    
  }
  /**
   * Assigns the engine field directly, so no engine setter runs; the dp constants give the
   * expected values 0 to 3.
   */
  public void setDepth(int value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.depth = value;
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  /**
   * Returns null when the engine holds no firewall endpoint; otherwise a new Firewall is wrapped
   * around the engine's endpoint on each call.
   */
  public Firewall getFirewall() 
  {
      Endpoint e = ((ConnectionBase)this.engine).firewall;
      return e == null ? null : new Firewall(e);
    
  }
  /**
   * Passing null clears the engine's firewall; otherwise the Firewall's delegate endpoint is
   * handed over, and later getFirewall calls wrap that same endpoint again.
   */
  public void setFirewall(Firewall value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.setFirewall(value == null ? null : value.delegate);
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  public int getFollowRedirects() 
  {
    
    return this.engine.redirectMode;
    
  }
  /**
   * Stored straight into engine.redirectMode; the fr constants give the expected values 0 to 2.
   */
  public void setFollowRedirects(int value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.redirectMode = value;
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  public boolean isIdle() 
  {
    
    return this.engine.isIdle();
    
  }

  /**
   * LocalFile maps to the engine's output file, which the constructor starts as the empty string.
   */
  public String getLocalFile() 
  {
    
    return this.engine.getOutputFile();
    
  }
  public void setLocalFile(String value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.setOutputFile(value);
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  public String getLocalHost() 
  {
    
    return this.engine.getLocalHost();
    
  }
  public void setLocalHost(String value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.setLocalHost(value);
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  public String getLockOwner() 
  {
    
    return this.engine.lockOwner;
    
  }
  public void setLockOwner(String value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.setLockOwner(value);
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  public String getLockScope() 
  {
    
    return this.engine.lockScope;
    
  }
  public void setLockScope(String value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.sendUpload(value);
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  public int getLockTimeout() 
  {
    
    return this.engine.validateUrl();
    
  }
  public void setLockTimeout(int value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.setLockTimeout(value);
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  public String getLockTokens() 
  {
    
    return this.engine.lockToken;
    
  }
  public void setLockTokens(String value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.sendRequest(value);
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  public String getLockType() 
  {
    
    return this.engine.lockType;
    
  }
  public void setLockType(String value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.parseAuthChallenge(value);
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  /**
   * Wraps engine.namespaces in a new XMLNamespaceList on every call.
   */
  public XMLNamespaceList getNamespaces() 
  {
    
    return new XMLNamespaceList(this.engine.namespaces, false);
    
  }

  public String getOtherHeaders() 
  {
    
    return this.engine.getExtraHeaders();
    
  }
  public void setOtherHeaders(String value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.setExtraHeaders(value);
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  /**
   * Unlike the cookie, namespace and property wrappers, HeaderList and DAVResourceList are built
   * with true as their second argument.
   */
  public HeaderList getParsedHeaders() 
  {
    
    return new HeaderList(this.engine.headers, true);
    
  }

  public String getPassword() 
  {
    
    return this.engine.getPassword();
    
  }
  public void setPassword(String value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.setPassword(value);
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  public DAVPropertyList getProperties() 
  {
    
    return new DAVPropertyList(this.engine.properties, false);
    
  }

  /**
   * Same pattern as getFirewall: null when the engine has no ProxySettings, otherwise a new Proxy
   * over them.
   */
  public Proxy getProxy() 
  {
      ProxySettings s = this.engine.proxy;
      return s == null ? null : new Proxy(s);
    
  }
  /**
   * Assigns value.settings, or null when value is null, straight to engine.proxy.
   */
  public void setProxy(Proxy value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.proxy = value == null ? null : value.settings;
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  public String getReferer() 
  {
    
    return this.engine.referer;
    
  }
  public void setReferer(String value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.setReferer(value);
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  public DAVResourceList getResources() 
  {
    
    return new DAVResourceList(this.engine.resources, true);
    
  }

  /**
   * Reads engine.statusLine as it stands; no request is made.
   */
  public String getStatusLine() 
  {
    
    return this.engine.statusLine;
    
  }

  /**
   * Read from the engine field, which the constructor starts at 60.
   */
  public int getTimeout() 
  {
    
    return this.engine.timeout;
    
  }
  public void setTimeout(int value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.setTimeout(value);
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  /**
   * Read-only: no matching setter exists, and the bytes come from engine.getResponseBody.
   */
  public byte[] getTransferredData() 
  {
    
    return this.engine.getResponseBody();
    
  }

  /**
   * The constructor starts this at 65536.
   */
  public long getTransferredDataLimit() 
  {
    
    return this.engine.transferredDataLimit;
    
  }
  public void setTransferredDataLimit(long value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.setTransferredDataLimit(value);
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  /**
   * Read-only, taken from engine.getResponseText.
   */
  public String getTransferredHeaders() 
  {
    
    return this.engine.getResponseText();
    
  }

  /**
   * User maps to the engine's user name, which the constructor starts as the empty string.
   */
  public String getUser() 
  {
    
    return this.engine.getUserName();
    
  }
  public void setUser(String value) throws TelteTixException 
  {
    
    try 
    {
      this.engine.setUserName(value);
    } 
    catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
    
  }

  
  /* RuntimeLicense property support */
  public String getRuntimeLicense() 
  { 
    // A non-empty cached value is returned without contacting LicenseChecker; null or the empty
    // string triggers a fetch.
    if (this.runtimeLicense != null && this.runtimeLicense.length() > 0)
      return this.runtimeLicense;

    // Any exception from the fetch is swallowed and runtimeLicense keeps its old value, so the
    // method then returns rather than throwing. An empty fetched value is stored but not treated
    // as cached, so the next call fetches again.
    try
    {
      // The int[1] array is created fresh and not kept, so whatever the fetch writes into it is
      // not read here.
      this.runtimeLicense = LicenseChecker.fetchLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, new int[1]);
    }
    catch (Exception ex) { }
    // Callers never get null from this method: a missing license comes back as the empty string.
    return this.runtimeLicense == null ? "" : this.runtimeLicense;
  }
  /**
   * Example: setRuntimeLicense("abc") stores abc; null or the empty string leaves the old value;
   * "-" is first stored and then replaced by null, so the next getRuntimeLicense fetches again.
   */
  public void setRuntimeLicense(String value) {
    if (value != null && value.length() > 0)
      this.runtimeLicense = value;

    if ("-".equals(value)) 
      this.runtimeLicense = null;
  }

  
  /**
   * Each operation method below starts with the same guard: verifyLicense runs with the cached
   * class and runtimeLicense, and licenseChecked is set only if it returns, so on a
   * ControlException the flag stays false and the caller gets TelteTixException.
   */
  public void  addCookie(String value, String param) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        // webdavClass is loaded through classForName on the first such call in the process and
        // reused afterwards; a missing class surfaces as NoClassDefFoundError, not as
        // TelteTixException.
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      // The engine call happens only after the license guard has passed, here or on an earlier
      // call.
      this.engine.setCookie(value, param);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * After the same guard, both strings go to engine.addNamespaceDeclaration in the order received.
   */
  public void  addNamespace(String value, String param) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.addNamespaceDeclaration(value, param);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * Unlike most operations this returns a value: the engine's answer to the configuration string,
   * passed back unchanged.
   */
  public String  config(String value) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      return this.engine.config(value);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * Both strings are passed to engine.copyResource in the order received.
   */
  public void  copyResource(String value, String param) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.copyResource(value, param);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * A failure from the engine, or from the license check on first use, is thrown as
   * TelteTixException.
   */
  public void  deleteResource(String value) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.deleteResource(value);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * Delegates to engine.processEvents; the license guard still runs, so even this call fails with
   * TelteTixException on an unlicensed first use.
   */
  public void  doEvents() throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.processEvents();
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * findProperties calls engine.findProperties, while findPropertyNames below calls
   * engine.listPropertyNames with the same single argument.
   */
  public void  findProperties(String value) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.findProperties(value);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  public void  findPropertyNames(String value) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.listPropertyNames(value);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * Although its name looks like a bean getter, this is an operation: it is guarded by the license
   * check, can throw TelteTixException, and takes its string from engine.getPropertyValue.
   */
  public String  getProperty(String value) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      return this.engine.getPropertyValue(value);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * The engine method called is getFile, given the single string argument.
   */
  public void  getResource(String value) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.getFile(value);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * Even interrupting is gated on the license check when it is the first operation on this
   * instance.
   */
  public void  interrupt() throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.interrupt();
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * Maps to engine.listResources; getResources exposes the engine's resources collection.
   */
  public void  listDirectory(String value) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.listResources(value);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * Only the single string is passed to engine.lock; the other lock settings are not passed here
   * and live on the engine as properties.
   */
  public void  lockResource(String value) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.lock(value);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * Maps to engine.makeCollection.
   */
  public void  makeDirectory(String value) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.makeCollection(value);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * Argument order is kept when both strings are handed to engine.moveResource.
   */
  public void  moveResource(String value, String param) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.moveResource(value, param);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  public void  patchProperties(String value) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.patchProperties(value);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * The byte array is passed to the engine together with the string, without being copied here.
   */
  public void  postToResource(String value, byte [] param) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.putFile(value, param);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  public void  putResource(String value) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.postFile(value);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  public void  reset() throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.handleRedirect();
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * Although named like a setter, this is gated by the license check like the operations, and the
   * stream goes straight to the engine; this class keeps no reference to it.
   */
  public void  setDownloadStream(OutputStream value) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.setDownloadStream(value);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * Both strings go to engine.setProperty, while getProperty reads through a different engine
   * method, getPropertyValue.
   */
  public void  setProperty(String value, String param) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.setProperty(value, param);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * Same as setDownloadStream, but for the InputStream side.
   */
  public void  setUploadStream(InputStream value) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.setUploadStream(value);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  
  /**
   * Maps to engine.unlock; the LockTokens property reads engine.lockToken.
   */
  public void  unLockResource(String value) throws TelteTixException 
  {
    try 
    {
      if (!this.licenseChecked)
      {
        LicenseChecker.verifyLicense(61, Webdav.webdavClass == null ? Webdav.webdavClass = Webdav.classForName("teltetix.Webdav") : Webdav.webdavClass, this.runtimeLicense);
        this.licenseChecked = true;
      }      
      
      this.engine.unlock(value);
    } 
    catch (ControlException ex) 
    {
      
      throw new TelteTixException(ex);
      
    }
  }
  

  /**
   * Writes nothing to the stream; the transient engine and listener fall outside serialized state
   * either way.
   */
  public void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
  {
  }

  
  /**
   * Reads nothing from the stream.
   */
  public void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
  {
  }


  /**
   * Each fire method has this shape: with no listener the callback is dropped; otherwise the
   * arguments are copied into a fresh event, and a Throwable from the listener becomes a
   * ControlException with code -1, sent to listener.error and then to engine.reportError.
   */
  public void fireConnected(int statusCode, String description) 
  {
    // Reading the field once into a local means a concurrent removeWebdavEventListener cannot make
    // the listener null between the check and the call.
    WebdavEventListener listener = eventListener;
    if (listener != null) 
    {
      WebdavConnectedEvent e = new WebdavConnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try 
      {
        listener.connected(e);
      } 
      catch (Throwable e2) 
      {
        // The message is prefixed, so a listener throwing with message boom yields the description
        // "External application error: boom", and a null message gives "External application
        // error: null".
        ControlException ex = new ControlException(e2, -1, "External application error: " + e2.getMessage());
        WebdavErrorEvent ee = new WebdavErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        // If the error handler itself throws, that Throwable is not caught here and leaves this
        // method before engine.reportError runs.
        listener.error(ee);
        this.engine.reportError(ex);
      }
    }
  }

  /**
   * Same shape as fireConnected, with the connection event name added as a string.
   */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) 
  {
    WebdavEventListener listener = eventListener;
    if (listener != null) 
    {
      WebdavConnectionStatusEvent e = new WebdavConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try 
      {
        listener.connectionStatus(e);
      } 
      catch (Throwable e2) 
      {
        ControlException ex = new ControlException(e2, -1, "External application error: " + e2.getMessage());
        WebdavErrorEvent ee = new WebdavErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        this.engine.reportError(ex);
      }
    }
  }

  /**
   * All six fields are strings as received, including contentLength, so no numeric parsing happens
   * here.
   */
  public void fireDirList(String resourceURI, String displayName, String contentLanguage, String contentLength, String contentType, String lastModified) 
  {
    WebdavEventListener listener = eventListener;
    if (listener != null) 
    {
      WebdavDirListEvent e = new WebdavDirListEvent(this);
      e.resourceURI = resourceURI;
      e.displayName = displayName;
      e.contentLanguage = contentLanguage;
      e.contentLength = contentLength;
      e.contentType = contentType;
      e.lastModified = lastModified;
      try 
      {
        listener.dirList(e);
      } 
      catch (Throwable e2) 
      {
        ControlException ex = new ControlException(e2, -1, "External application error: " + e2.getMessage());
        WebdavErrorEvent ee = new WebdavErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        this.engine.reportError(ex);
      }
    }
  }

  public void fireDisconnected(int statusCode, String description) 
  {
    WebdavEventListener listener = eventListener;
    if (listener != null) 
    {
      WebdavDisconnectedEvent e = new WebdavDisconnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try 
      {
        listener.disconnected(e);
      } 
      catch (Throwable e2) 
      {
        ControlException ex = new ControlException(e2, -1, "External application error: " + e2.getMessage());
        WebdavErrorEvent ee = new WebdavErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        this.engine.reportError(ex);
      }
    }
  }

  /**
   * direction is copied as received, with no check of its value.
   */
  public void fireEndTransfer(int direction) 
  {
    WebdavEventListener listener = eventListener;
    if (listener != null) 
    {
      WebdavEndTransferEvent e = new WebdavEndTransferEvent(this);
      e.direction = direction;
      try 
      {
        listener.endTransfer(e);
      } 
      catch (Throwable e2) 
      {
        ControlException ex = new ControlException(e2, -1, "External application error: " + e2.getMessage());
        WebdavErrorEvent ee = new WebdavErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        this.engine.reportError(ex);
      }
    }
  }

  /**
   * Unlike the other fire methods, a failure inside listener.error is not fed back to
   * listener.error, which would call the same failing handler again; it goes only to
   * engine.reportError.
   */
  public void fireError(int errorCode, String description) 
  {
    WebdavEventListener listener = eventListener;
    if (listener != null) 
    {
      WebdavErrorEvent e = new WebdavErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try 
      {
        listener.error(e);
      } 
      catch (Throwable e2) 
      {
        ControlException ex = new ControlException(e2, -1, "External application error: " + e2.getMessage());
        this.engine.reportError(ex);
      }
    }
  }

  /**
   * field and value are copied as received, with no check of either string.
   */
  public void fireHeader(String field, String value) 
  {
    WebdavEventListener listener = eventListener;
    if (listener != null) 
    {
      WebdavHeaderEvent e = new WebdavHeaderEvent(this);
      e.field = field;
      e.value = value;
      try 
      {
        listener.header(e);
      } 
      catch (Throwable e2) 
      {
        ControlException ex = new ControlException(e2, -1, "External application error: " + e2.getMessage());
        WebdavErrorEvent ee = new WebdavErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        this.engine.reportError(ex);
      }
    }
  }

  /**
   * accept is an in/out argument: accept[0] seeds the event and the listener's final choice is
   * written back. Example: the engine passes {true}, the listener sets e.accept to false, and
   * accept[0] becomes false. A zero-length array fails with ArrayIndexOutOfBoundsException before
   * the listener is called.
   */
  public void fireRedirect(String location, boolean[] accept) 
  {
    WebdavEventListener listener = eventListener;
    if (listener != null) 
    {
      WebdavRedirectEvent e = new WebdavRedirectEvent(this);
      e.location = location;
      e.accept = accept[0];
      try 
      {
        listener.redirect(e);
      } 
      catch (Throwable e2) 
      {
        ControlException ex = new ControlException(e2, -1, "External application error: " + e2.getMessage());
        WebdavErrorEvent ee = new WebdavErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        this.engine.reportError(ex);
      }
      // This write-back also runs when the listener threw, so a change made before the throw still
      // counts; with no listener, accept[0] is left untouched.
      accept[0] = e.accept;
    }
  }

  /**
   * resourceProperties arrives as a single string and is passed through without parsing.
   */
  public void fireResourceProperties(String resourceURI, String resourceProperties) 
  {
    WebdavEventListener listener = eventListener;
    if (listener != null) 
    {
      WebdavResourcePropertiesEvent e = new WebdavResourcePropertiesEvent(this);
      e.resourceURI = resourceURI;
      e.resourceProperties = resourceProperties;
      try 
      {
        listener.resourceProperties(e);
      } 
      catch (Throwable e2) 
      {
        ControlException ex = new ControlException(e2, -1, "External application error: " + e2.getMessage());
        WebdavErrorEvent ee = new WebdavErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        this.engine.reportError(ex);
      }
    }
  }

  /**
   * secure is the only field that is not a string; expires is a string too.
   */
  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) 
  {
    WebdavEventListener listener = eventListener;
    if (listener != null) 
    {
      WebdavSetCookieEvent e = new WebdavSetCookieEvent(this);
      e.name = name;
      e.value = value;
      e.expires = expires;
      e.domain = domain;
      e.path = path;
      e.secure = secure;
      try 
      {
        listener.setCookie(e);
      } 
      catch (Throwable e2) 
      {
        ControlException ex = new ControlException(e2, -1, "External application error: " + e2.getMessage());
        WebdavErrorEvent ee = new WebdavErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        this.engine.reportError(ex);
      }
    }
  }

  public void fireStartTransfer(int direction) 
  {
    WebdavEventListener listener = eventListener;
    if (listener != null) 
    {
      WebdavStartTransferEvent e = new WebdavStartTransferEvent(this);
      e.direction = direction;
      try 
      {
        listener.startTransfer(e);
      } 
      catch (Throwable e2) 
      {
        ControlException ex = new ControlException(e2, -1, "External application error: " + e2.getMessage());
        WebdavErrorEvent ee = new WebdavErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        this.engine.reportError(ex);
      }
    }
  }

  /**
   * HTTPVersion, statusCode and description are copied as received.
   */
  public void fireStatus(String HTTPVersion, int statusCode, String description) 
  {
    WebdavEventListener listener = eventListener;
    if (listener != null) 
    {
      WebdavStatusEvent e = new WebdavStatusEvent(this);
      e.HTTPVersion = HTTPVersion;
      e.statusCode = statusCode;
      e.description = description;
      try 
      {
        listener.status(e);
      } 
      catch (Throwable e2) 
      {
        ControlException ex = new ControlException(e2, -1, "External application error: " + e2.getMessage());
        WebdavErrorEvent ee = new WebdavErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        this.engine.reportError(ex);
      }
    }
  }

  /**
   * text is the same array object the engine passed, not a copy, so the listener shares it with
   * the caller.
   */
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte [] text) 
  {
    WebdavEventListener listener = eventListener;
    if (listener != null) 
    {
      WebdavTransferEvent e = new WebdavTransferEvent(this);
      e.direction = direction;
      e.bytesTransferred = bytesTransferred;
      e.percentDone = percentDone;
      e.text = text;
      try 
      {
        listener.transfer(e);
      } 
      catch (Throwable e2) 
      {
        ControlException ex = new ControlException(e2, -1, "External application error: " + e2.getMessage());
        WebdavErrorEvent ee = new WebdavErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        this.engine.reportError(ex);
      }
    }
  }

  /**
   * Only one listener is kept: a second call replaces the first rather than throwing, even though
   * TooManyListenersException is declared, and passing null clears it.
   */
  public synchronized void addWebdavEventListener(WebdavEventListener l) throws java.util.TooManyListenersException 
  {
    this.eventListener = l;
  }

  /**
   * The listener that is set is removed only if it is the argument.
   */
  public synchronized void removeWebdavEventListener(WebdavEventListener l) 
  {
    // The comparison is by reference, so a different listener object that is merely equal leaves
    // the current one in place.
    if (this.eventListener == l)
      this.eventListener = null;
  }


   /* Loads a class by name, rethrowing a missing class as NoClassDefFoundError. */
   public static java.lang.Class classForName(String clsName) {
      // Turning the checked ClassNotFoundException into an Error lets the inline ternaries in the
      // license code call this without a try block.
      try {
	      return java.lang.Class.forName(clsName);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
