/*
 * Exposes a data encoding and decoding engine as a JavaBean, with the format chosen by the fmt
 * constants. The constructor applies defaults under the engine's initializing flag: empty data and
 * file names, fmtUUEncode, mode "0755", no overwrite and a progress step of 1. Data can be set as
 * arrays, which are copied, as sub-ranges, or as Strings. decode, encode, resetData and the stream
 * setters run the one-time license check before touching the engine. fireError and fireProgress
 * build events for the single registered listener and pass listener failures back to the engine
 * through reportError.
 */
package teltetix;

import MiteRex.LicenseChecker;
/**
 * Bean front end over one engine; as in Netclock, each operation runs a one-time license check
 * first and engine ControlExceptions are rethrown as TelteTixException.
 */
public class Netcode implements MiteRex.ProgressListener, java.io.Serializable
{
   private transient String scratch = null;
   /**
    * Values for format; setFormat writes any int to the engine field, with no range check in this
    * class.
    */
   public static final int fmtUUEncode = 0;
   public static final int fmtBase64 = 1;
   public static final int fmtQP = 2;
   public static final int fmtURL = 3;
   public static final int fmtJIS = 4;
   public static final int fmtYEncode = 5;
   public static final int fmtMD5Hash = 6;
   public static final int fmtSHA1Hash = 7;
   public static final int fmtHex = 8;
   public static final int fmtHTML = 9;
   public static final int fmtHMAC = 10;
   public static final int fmtUTF8 = 11;

   /**
    * Created in the constructor and shared by all members; it is transient, so default
    * serialization skips it.
    */
   private transient MiteRex.BerWriter engine = null;
   private transient NetcodeEventListener eventListener = null;
   /**
    * Set by setRuntimeLicense or fetched lazily by getRuntimeLicense, then given to verifyLicense
    * on the first operation.
    */
   private String runtimeLicense = null;
   /**
    * Becomes true only when verifyLicense returns normally, so a failed check is retried by the
    * next operation.
    */
   private boolean licenseChecked = false;
   /**
    * Shared cache of the Netcode Class, filled on first use so later calls skip Class.forName.
    */
   public static Class netcodeClass;


   public String getAbout()
   {
      return teltetix.AboutPropertyEditor.getAboutText();
   }

   /**
    * Does nothing, so getAbout keeps returning the shared AboutPropertyEditor text whatever is
    * assigned.
    */
   public void setAbout(java.lang.String about)
   {
   }

   public Netcode()
   {
      try
      {
         engine = new MiteRex.BerWriter(this, this);
         MiteRex.ProtocolBase engineBase = (MiteRex.ProtocolBase)engine;
         // Raised while defaults are applied and lowered after the catch, so it is cleared even if
         // a default setter throws.
         engineBase.initializing = true;
         engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());

         // Data and file names start empty rather than null; the two file names are plain field
         // writes, while the arrays go through engine setters.
         engine.setDecodedData(new byte[0]);
         engine.decodedFile = "";
         engine.setEncodedData(new byte[0]);
         engine.encodedFile = "";
         engine.setFileName("");
         engine.format = fmtUUEncode;
         // The mode is a string passed through setMode, not a number.
         engine.setMode("0755");
         engine.overwrite = false;
         engine.setProgressStep(1);

      }
      catch (MiteRex.ControlException ex)
      {

      }

      MiteRex.ProtocolBase engineBase = (MiteRex.ProtocolBase)engine;
      engineBase.initializing = false;
   }

   public byte[] getDecodedData()
   {
      // Hands out the engine's array with no copy made here, so a caller that changes it changes
      // the engine's data.
      return engine.decodedData;
   }

   public void setDecodedData(byte[] value) throws teltetix.TelteTixException
   {
      try
      {
         // Clone so later changes to the caller's array do not reach the engine; null is passed
         // through as null.
         engine.setDecodedData(value != null ? value.clone() : null);
      }
      catch(MiteRex.ControlException ex)
      {
         throw new teltetix.TelteTixException(ex);
      }

   }

   public String getDecodedFile()
   {
      return engine.decodedFile;
   }

   public void setDecodedFile(String value) throws teltetix.TelteTixException
   {
      try
      {
         // Plain field write; nothing is checked in this class.
         engine.decodedFile = value;
      }
      catch(MiteRex.ControlException ex)
      {
         throw new teltetix.TelteTixException(ex);
      }

   }

   public byte[] getEncodedData()
   {
      return engine.encodedData;
   }

   public void setEncodedData(byte[] value) throws teltetix.TelteTixException
   {
      try
      {
         // Same defensive copy as setDecodedData.
         engine.setEncodedData(value != null ? value.clone() : null);
      }
      catch(MiteRex.ControlException ex)
      {
         throw new teltetix.TelteTixException(ex);
      }

   }

   public String getEncodedFile()
   {
      return engine.encodedFile;
   }

   public void setEncodedFile(String value) throws teltetix.TelteTixException
   {
      try
      {
         engine.encodedFile = value;
      }
      catch(MiteRex.ControlException ex)
      {
         throw new teltetix.TelteTixException(ex);
      }

   }

   public int getFileCnt()
   {
      // Read-only count taken from the engine; there is no setter.
      return engine.fileCount;
   }

   public String getFileName()
   {
      return engine.fileName;
   }

   public void setFileName(String value) throws teltetix.TelteTixException
   {
      try
      {
         engine.setFileName(value);
      }
      catch(MiteRex.ControlException ex)
      {
         throw new teltetix.TelteTixException(ex);
      }

   }

   public int getFormat()
   {
      return engine.format;
   }

   public void setFormat(int value) throws teltetix.TelteTixException
   {
      try
      {
         // Direct field write, unlike setMode and setFileName, which go through engine setters.
         engine.format = value;
      }
      catch(MiteRex.ControlException ex)
      {
         throw new teltetix.TelteTixException(ex);
      }

   }

   public String getMode()
   {
      return engine.mode;
   }

   public void setMode(String value) throws teltetix.TelteTixException
   {
      try
      {
         engine.setMode(value);
      }
      catch(MiteRex.ControlException ex)
      {
         throw new teltetix.TelteTixException(ex);
      }

   }

   public boolean isOverwrite()
   {
      return engine.overwrite;
   }

   public void setOverwrite(boolean value) throws teltetix.TelteTixException
   {
      try
      {
         engine.overwrite = value;
      }
      catch(MiteRex.ControlException ex)
      {
         throw new teltetix.TelteTixException(ex);
      }

   }

   public int getProgressStep()
   {
      return engine.progressStep;
   }

   public void setProgressStep(int value) throws teltetix.TelteTixException
   {
      try
      {
         engine.setProgressStep(value);
      }
      catch(MiteRex.ControlException ex)
      {
         throw new teltetix.TelteTixException(ex);
      }

   }


    /**
     * Takes size before pos; the bytes go through StringUtil.copyRange before reaching the engine.
     */
    public void setDecodedData(byte[] value, int size, int pos) throws teltetix.TelteTixException
    {
        try
        {
            engine.setDecodedData(MiteRex.StringUtil.copyRange(value, size, pos));
        }
        catch(MiteRex.ControlException ex)
        {
            throw new teltetix.TelteTixException(ex);
        }

    }

    public void setDecodedData(String value) throws teltetix.TelteTixException
    {
        try
        {
            // getBytes uses the platform default charset, so non-ASCII text can encode differently
            // between machines; a null value throws NullPointerException, not TelteTixException.
            engine.setDecodedData(value.getBytes());
        }
        catch(MiteRex.ControlException ex)
        {
            throw new teltetix.TelteTixException(ex);
        }

    }

    public void setEncodedData(byte[] value, int size, int pos) throws teltetix.TelteTixException
    {
        try
        {
            // Same range copy as the decoded overload, with size before pos.
            engine.setEncodedData(MiteRex.StringUtil.copyRange(value, size, pos));
        }
        catch(MiteRex.ControlException ex)
        {
            throw new teltetix.TelteTixException(ex);
        }

    }

    public void setEncodedData(String value) throws teltetix.TelteTixException
    {
        try
        {
            // Same default-charset conversion as setDecodedData(String); a null value throws
            // NullPointerException.
            engine.setEncodedData(value.getBytes());
        }
        catch(MiteRex.ControlException ex)
        {
            throw new teltetix.TelteTixException(ex);
        }

    }

    public String getRuntimeLicense()
    {
        // A stored non-empty key wins; otherwise the fetched license is cached, so after one
        // successful lookup later calls return at once.
        if (runtimeLicense != null && runtimeLicense.length() > 0)
            return runtimeLicense;
        try
        {
            // One-element array handed to fetchLicense and not read afterwards.
            int[] key = new int[1];
            // loadClass raises NoClassDefFoundError, an Error the catch(Exception) below does not
            // stop.
            Class c = (netcodeClass != null) ? netcodeClass : (netcodeClass = teltetix.Netcode.loadClass("teltetix.Netcode"));
            // Netcode's license calls all use 14, where Netclock uses 43.
            runtimeLicense = LicenseChecker.fetchLicense(14, c, key);
        }
        catch(Exception ex)
        {

        }
        // A failed or null fetch gives callers the empty string, never null.
        return runtimeLicense == null ? "" : runtimeLicense;
    }

    public void setRuntimeLicense(String key)
    {
        // Null and empty keys are ignored. setRuntimeLicense("-") stores "-" and then clears it to
        // null, so the next getRuntimeLicense fetches again.
        if (key != null && key.length() > 0)
            runtimeLicense = key;
        if ("-".equals(key))
            runtimeLicense = null;
    }

    public String config(String configurationString) throws teltetix.TelteTixException
    {
        try
        {
            // One-time check shared by all operations: verifyLicense receives the stored key,
            // possibly null, and its ControlException is rethrown as TelteTixException.
            if (!licenseChecked)
            {
                Class c = (netcodeClass != null) ? netcodeClass : (netcodeClass = teltetix.Netcode.loadClass("teltetix.Netcode"));
                LicenseChecker.verifyLicense(14, c, runtimeLicense);
                licenseChecked = true;
            }
            return engine.config(configurationString);
        }
        catch (MiteRex.ControlException ex)
        {
            throw new teltetix.TelteTixException(ex);
        }
    }

    public void decode() throws teltetix.TelteTixException
    {
        try
        {
            // Same guard as in config, run before decoding.
            if (!licenseChecked)
            {
                Class c = (netcodeClass != null) ? netcodeClass : (netcodeClass = teltetix.Netcode.loadClass("teltetix.Netcode"));
                LicenseChecker.verifyLicense(14, c, runtimeLicense);
                licenseChecked = true;
            }
            engine.decode();
        }
        catch(MiteRex.ControlException ex)
        {
            throw new teltetix.TelteTixException(ex);
        }
    }

    public void encode() throws teltetix.TelteTixException
    {
        try
        {
            // Same guard again, run before encoding.
            if (!licenseChecked)
            {
                Class c = (netcodeClass != null) ? netcodeClass : (netcodeClass = teltetix.Netcode.loadClass("teltetix.Netcode"));
                LicenseChecker.verifyLicense(14, c, runtimeLicense);
                licenseChecked = true;
            }
            engine.encode();
        }
        catch(MiteRex.ControlException ex)
        {
            throw new teltetix.TelteTixException(ex);
        }
    }

    public void resetData() throws teltetix.TelteTixException
    {
        try
        {
            if (!licenseChecked)
            {
                Class c = (netcodeClass != null) ? netcodeClass : (netcodeClass = teltetix.Netcode.loadClass("teltetix.Netcode"));
                LicenseChecker.verifyLicense(14, c, runtimeLicense);
                licenseChecked = true;
            }
            engine.resetData();
        }
        catch(MiteRex.ControlException ex)
        {
            throw new teltetix.TelteTixException(ex);
        }
    }

    public void setInputStream(java.io.InputStream is) throws teltetix.TelteTixException
    {
        try
        {
            // Even assigning a stream runs the license check, so a bad license fails here before
            // any encode or decode.
            if (!licenseChecked)
            {
                Class c = (netcodeClass != null) ? netcodeClass : (netcodeClass = teltetix.Netcode.loadClass("teltetix.Netcode"));
                LicenseChecker.verifyLicense(14, c, runtimeLicense);
                licenseChecked = true;
            }
            // The stream is stored by reference; this class neither wraps nor closes it.
            engine.inputStream = is;
        }
        catch(MiteRex.ControlException ex)
        {
            throw new teltetix.TelteTixException(ex);
        }
    }

    public void setOutputStream(java.io.OutputStream os) throws teltetix.TelteTixException
    {
        try
        {
            if (!licenseChecked)
            {
                Class c = (netcodeClass != null) ? netcodeClass : (netcodeClass = teltetix.Netcode.loadClass("teltetix.Netcode"));
                LicenseChecker.verifyLicense(14, c, runtimeLicense);
                licenseChecked = true;
            }
            // The output stream is likewise stored by reference and never closed here.
            engine.outputStream = os;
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
        // Local copy so a concurrent removeNetcodeEventListener cannot null the field between the
        // check and the call.
        NetcodeEventListener listener = eventListener;
        if(listener != null)
        {
            NetcodeErrorEvent e = new NetcodeErrorEvent(this);
            e.errorCode = errorCode;
            e.description = description;
            try
            {
                listener.error(e);
            }
            catch( Throwable t )
            {
                // A Throwable from the listener's error handler is wrapped with code -1 and passed
                // to reportError instead of reaching the caller.
                MiteRex.ControlException exc = new MiteRex.ControlException( t, -1 ,
                              "External application error: " + t.getMessage() );
                MiteRex.ControlException ex = exc ;
                engine.reportError(ex);
            }
        }
    }

    public void fireProgress(int percentDone)
    {
        // Same local copy as in fireError.
        NetcodeEventListener listener = eventListener;
        if(listener != null)
        {
            NetcodeProgressEvent e = new NetcodeProgressEvent(this);
            // percentDone is passed through as given; no range is enforced here.
            e.percentDone = percentDone;
            try
            {
                listener.progress(e);
            }
            catch( Throwable t )
            {
                // When the progress handler throws, the same listener first gets an error event
                // carrying the wrapped exception's errorCode and message, and then the engine gets
                // reportError.
                MiteRex.ControlException exc = new MiteRex.ControlException( t, -1 ,
                              "External application error: " + t.getMessage() );
                MiteRex.ControlException ex = exc ;
                NetcodeErrorEvent ee = new NetcodeErrorEvent(this);
                    ee.errorCode = ex.errorCode;
                    ee.description = ex.getMessage();
                // This call is outside any try, so a Throwable from this error handler leaves
                // fireProgress before reportError runs.
                listener.error(ee);
                engine.reportError(ex);
            }
        }
    }
    /**
     * Single listener: adding replaces the previous one and never throws
     * TooManyListenersException; removing clears it only if it is the one passed.
     */
    public synchronized void addNetcodeEventListener(NetcodeEventListener listener) throws java.util.TooManyListenersException { eventListener = listener; }
    public synchronized void removeNetcodeEventListener(NetcodeEventListener listener) { if (eventListener == listener) eventListener = null; }



    /**
     * Runs Class.forName and turns ClassNotFoundException into the unchecked NoClassDefFoundError,
     * so it can sit inside field initializers and ternaries.
     */
    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
