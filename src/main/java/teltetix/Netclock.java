/*
 * Exposes a network time client engine as a JavaBean, with Netclock acting as the engine's error
 * listener. The constructor creates the engine and raises its initializing flag while it applies
 * defaults: protocol tpTime, timeout 60 and a fixed time server. It lowers the flag afterwards.
 * Getters read engine fields directly with no license check. In contrast, config, doEvents,
 * getAndSetTime, getTime and interrupt first verify the runtime license once per instance, then
 * forward to the engine. fireError turns an error code and description into a NetclockErrorEvent
 * for the single registered listener.
 */
package teltetix;

import MiteRex.LicenseChecker;
/**
 * Bean front end: every property and method forwards to the engine created in the constructor, and
 * engine ControlExceptions are rethrown as TelteTixException.
 */
public class Netclock implements MiteRex.ErrorListener, java.io.Serializable
{
   private transient String scratch = null;
   /**
    * Protocol values for setProtocol; NetclockProtocolPropertyEditor shows 0 as tpTime and 1 as
    * tpSNTP.
    */
   public static final int tpTime = 0;
   public static final int tpSNTP = 1;

   /**
    * Created in the constructor and used by every property and operation; it is transient, like
    * the listener, so default serialization skips it.
    */
   private transient MiteRex.SslEventSink engine = null;
   private transient NetclockEventListener eventListener = null;
   /**
    * Either set by setRuntimeLicense or filled lazily by getRuntimeLicense, then handed to
    * verifyLicense on the first operation.
    */
   private String runtimeLicense = null;
   /**
    * Set only after verifyLicense returns normally, so a failed check is tried again on the next
    * operation.
    */
   private boolean licenseChecked = false;
   /**
    * Shared cache of the Netclock Class, filled on first use by the ternaries below so later calls
    * skip the Class.forName lookup.
    */
   public static Class netclockClass;


   public String getAbout()
   {
      return teltetix.AboutPropertyEditor.getAboutText();
   }

   /**
    * Does nothing, so getAbout keeps returning the shared text; the method exists because
    * NetclockBeanInfo names setAbout as the About property's writer.
    */
   public void setAbout(java.lang.String about)
   {
   }

   public Netclock()
   {
      try
      {
         engine = new MiteRex.SslEventSink(this, this);
         MiteRex.ProtocolBase engineBase = (MiteRex.ProtocolBase)engine;
         // The flag stays raised while defaults are applied and is lowered after the catch, so it
         // is cleared even when a default setter throws.
         engineBase.initializing = true;
         // Tells the engine whether a GUI is available, as reported by java.beans.Beans.
         engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());

         engine.setProtocol(tpTime);
         engine.setTimeout(60);
         // The server name is assigned straight to the engine field, not through a setter.
         engine.timeServer = "clock.psu.edu";

      }
      catch (MiteRex.ControlException ex)
      {

      }

      MiteRex.ProtocolBase engineBase = (MiteRex.ProtocolBase)engine;
      engineBase.initializing = false;
   }

   public boolean isIdle()
   {
      return engine.isIdle();
   }


   public String getLocalHost()
   {
      return engine.getLocalHost();
   }

   public void setLocalHost(String value) throws teltetix.TelteTixException
   {
      try
      {
         engine.setLocalHost(value);
      }
      catch(MiteRex.ControlException ex)
      {
         throw new teltetix.TelteTixException(ex);
      }

   }

   public String getLocalTime()
   {
      // Read from the engine field as it stands; no operation or license check runs here.
      return engine.localTime;
   }

   public int getProtocol()
   {
      return engine.protocol;
   }

   public void setProtocol(int value) throws teltetix.TelteTixException
   {
      try
      {
         engine.setProtocol(value);
      }
      catch(MiteRex.ControlException ex)
      {
         throw new teltetix.TelteTixException(ex);
      }

   }

   public String getServerTime()
   {
      return engine.serverTime;
   }

   public int getTimeout()
   {
      return engine.timeout;
   }

   public void setTimeout(int value) throws teltetix.TelteTixException
   {
      try
      {
         engine.setTimeout(value);
      }
      catch(MiteRex.ControlException ex)
      {
         throw new teltetix.TelteTixException(ex);
      }

   }

   public int getTimePort()
   {
      return engine.timePort;
   }

   public void setTimePort(int value) throws teltetix.TelteTixException
   {
      try
      {
         // Unlike setProtocol and setTimeout, the port is written straight into the engine field.
         engine.timePort = value;
      }
      catch(MiteRex.ControlException ex)
      {
         throw new teltetix.TelteTixException(ex);
      }

   }

   public String getTimeServer()
   {
      return engine.timeServer;
   }

   public void setTimeServer(String value) throws teltetix.TelteTixException
   {
      try
      {
         engine.timeServer = value;
      }
      catch(MiteRex.ControlException ex)
      {
         throw new teltetix.TelteTixException(ex);
      }

   }

   public String getRuntimeLicense()
   {
      // A non-empty stored key wins; otherwise the license is fetched and cached in the field, so
      // after one successful lookup later calls return at once.
      if (runtimeLicense != null && runtimeLicense.length() > 0)
         return runtimeLicense;
      try
      {
         // One-element array handed to fetchLicense; its contents are not read afterwards.
         int[] key = new int[1];
         // loadClass converts ClassNotFoundException to NoClassDefFoundError, an Error that the
         // catch(Exception) below does not stop.
         Class c = (netclockClass != null) ? netclockClass : (netclockClass = teltetix.Netclock.loadClass("teltetix.Netclock"));
         runtimeLicense = LicenseChecker.fetchLicense(43, c, key);
      }
      catch(Exception ex)
      {

      }
      // If fetching threw or returned null, callers get the empty string, never null.
      return runtimeLicense == null ? "" : runtimeLicense;
   }

   public void setRuntimeLicense(String key)
   {
      // Null and empty keys leave the current value. For example, setRuntimeLicense("-") first
      // stores "-" (length 1) and then clears it to null, so the next getRuntimeLicense fetches
      // again.
      if (key != null && key.length() > 0)
         runtimeLicense = key;
      if ("-".equals(key))
         runtimeLicense = null;
   }

    public String config(String configurationString) throws teltetix.TelteTixException
    {
        try
        {
            // One-time check shared by every operation: verifyLicense gets whatever runtimeLicense
            // holds, possibly null, and a ControlException from it is rethrown just like an engine
            // one.
            if (!licenseChecked)
            {
                Class c = (netclockClass != null) ? netclockClass : (netclockClass = teltetix.Netclock.loadClass("teltetix.Netclock"));
                LicenseChecker.verifyLicense(43, c, runtimeLicense);
                licenseChecked = true;
            }
            return engine.config(configurationString);
        }
        catch (MiteRex.ControlException ex)
        {
            throw new teltetix.TelteTixException(ex);
        }
    }

    public void doEvents() throws teltetix.TelteTixException
    {
        try
        {
            // Same guard as in config, run before the engine processes its events.
            if (!licenseChecked)
            {
                Class c = (netclockClass != null) ? netclockClass : (netclockClass = teltetix.Netclock.loadClass("teltetix.Netclock"));
                LicenseChecker.verifyLicense(43, c, runtimeLicense);
                licenseChecked = true;
            }
            engine.processEvents();
        }
        catch(MiteRex.ControlException ex)
        {
            throw new teltetix.TelteTixException(ex);
        }
    }

    public void getAndSetTime() throws teltetix.TelteTixException
    {
        try
        {
            if (!licenseChecked)
            {
                Class c = (netclockClass != null) ? netclockClass : (netclockClass = teltetix.Netclock.loadClass("teltetix.Netclock"));
                LicenseChecker.verifyLicense(43, c, runtimeLicense);
                licenseChecked = true;
            }
            engine.getAndSetTime();
        }
        catch(MiteRex.ControlException ex)
        {
            throw new teltetix.TelteTixException(ex);
        }
    }

    public void getTime() throws teltetix.TelteTixException
    {
        try
        {
            if (!licenseChecked)
            {
                Class c = (netclockClass != null) ? netclockClass : (netclockClass = teltetix.Netclock.loadClass("teltetix.Netclock"));
                LicenseChecker.verifyLicense(43, c, runtimeLicense);
                licenseChecked = true;
            }
            engine.getTime();
        }
        catch(MiteRex.ControlException ex)
        {
            throw new teltetix.TelteTixException(ex);
        }
    }

    public void interrupt() throws teltetix.TelteTixException
    {
        try
        {
            if (!licenseChecked)
            {
                Class c = (netclockClass != null) ? netclockClass : (netclockClass = teltetix.Netclock.loadClass("teltetix.Netclock"));
                LicenseChecker.verifyLicense(43, c, runtimeLicense);
                licenseChecked = true;
            }
            engine.interrupt();
        }
        catch(MiteRex.ControlException ex)
        {
            throw new teltetix.TelteTixException(ex);
        }
    }

    public void writeObject(java.io.ObjectOutputStream stream) throws java.io.IOException { }
    public void readObject(java.io.ObjectInputStream stream) throws java.io.IOException, java.lang.ClassNotFoundException { }
    public void fireError(int errorCode, String description)
    {
        // Local copy so a concurrent removeNetclockEventListener cannot null the field between the
        // check and the call.
        NetclockEventListener listener = eventListener;
        if(listener != null)
        {
            NetclockErrorEvent e = new NetclockErrorEvent(this);
            e.errorCode = errorCode;
            e.description = description;
            try
            {
                listener.error(e);
            }
            catch( Throwable t )
            {
                // Any Throwable from listener code is wrapped with code -1 and handed to the
                // engine's reportError instead of reaching the caller.
                MiteRex.ControlException exc = new MiteRex.ControlException( t, -1 ,
                              "External application error: " + t.getMessage() );
                MiteRex.ControlException ex = exc ;
                engine.reportError(ex);
            }
        }
    }
    /**
     * Only one listener is kept; adding replaces the previous one and never actually throws
     * TooManyListenersException.
     */
    public synchronized void addNetclockEventListener(NetclockEventListener listener) throws java.util.TooManyListenersException { eventListener = listener; }
    /**
     * Clears the listener only if it is the one passed.
     */
    public synchronized void removeNetclockEventListener(NetclockEventListener listener) { if (eventListener == listener) eventListener = null; }



    /**
     * Runs Class.forName and turns the checked ClassNotFoundException into NoClassDefFoundError,
     * so callers can use it inside field initializers and ternaries.
     */
    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
