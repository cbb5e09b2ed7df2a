/*
 * Mibbrowser wraps a MibLoader engine and exposes it as a bean: commands such as loadMib,
 * selectNode, reset, config and the list methods go to the engine, and getters read the engine's
 * current node values. It implements SnmpEventSink and passes itself to the engine, so fireError,
 * fireImportSymbols, fireMibNode and fireTrapNode pack their arguments into event objects for the
 * one registered listener. Every command first runs a runtime-license check once per instance,
 * guarded by licenseChecked. Any SnmpException from that check or from the engine comes back to
 * the caller wrapped in a PelmeLorException.
 */
package pelmelor;

import EvdeRia.SnmpException;
import EvdeRia.SnmpEventSink;
import EvdeRia.MibLoader;
import EvdeRia.EngineBase;

 /**
 * The Mibbrowser control. 
 */
public class Mibbrowser implements SnmpEventSink, java.io.Serializable {

  ///////////////////////////////////////////////////////////////////
  // Member Variables
    transient private String label = null;
    
    /**
     * Returns the about text shared through AboutPropertyEditor; setAbout below has an empty body,
     * so the property can be set but its value never changes.
     */
    public String getAbout() {
      return AboutPropertyEditor.getAboutText();
    }
    public void setAbout(String about) {}

  // Primary Engine
    transient private MibLoader engine = null;
    
      /**
       * Access codes run from 0 to 6 with no gaps; they are public int constants beside
       * getNodeAccess, which also returns an int.
       */
      public static final int accUnknown = 0;
      public static final int accNoAccess = 1;
      public static final int accReadOnly = 2;
      public static final int accReadCreate = 3;
      public static final int accReadWrite = 4;
      public static final int accWriteOnly = 5;
      public static final int accForNotify = 6;


      /**
       * Syntax codes are not contiguous: 1 to 6, then 10, 15 to 18, 21 and 64 to 71, with
       * stxUnknown at 59 between them, so no code may treat them as an array index or range.
       */
      public static final int stxBoolean = 1;
      public static final int stxInteger = 2;
      public static final int stxBitString = 3;
      public static final int stxOctetString = 4;
      public static final int stxNull = 5;
      public static final int stxObjectId = 6;
      public static final int stxEnumerated = 10;
      public static final int stxSequenceOf = 15;
      public static final int stxSequence = 16;
      public static final int stxSet = 17;
      public static final int stxChoice = 18;
      public static final int stxNetworkAddress = 21;
      public static final int stxIpAddress = 64;
      public static final int stxCounter = 65;
      public static final int stxGauge = 66;
      public static final int stxTimeTicks = 67;
      public static final int stxOpaque = 68;
      public static final int stxNSAP = 69;
      public static final int stxCounter64 = 70;
      public static final int stxUInteger = 71;
      public static final int stxUnknown = 59;

      /**
       * Kind codes run from 0 to 8 with no gaps; they are public int constants beside getNodeType,
       * which also returns an int.
       */
      public static final int mcrObjectType = 0;
      public static final int mcrObjectIdentity = 1;
      public static final int mcrModuleIdentity = 2;
      public static final int mcrNotificationType = 3;
      public static final int mcrTrapType = 4;
      public static final int mcrObjectGroup = 5;
      public static final int mcrNotificationGroup = 6;
      public static final int mcrCompliance = 7;
      public static final int mcrCapabilities = 8;

  // Event Handling
    transient private MibbrowserEventListener eventListener = null;

  ///////////////////////////////////////////////////////////////////
  // Constructors
  public Mibbrowser() {
    try {
      // The component passes itself in both argument positions, and it is an SnmpEventSink.
      engine = new MibLoader(this, this);
      ((EngineBase) engine).cancelled = true;
      // The engine is told whether a GUI is present, as java.beans.Beans.isGuiAvailable reports
      // it.
      engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      // Exact matching is switched on at construction, so isExactMatch returns true until
      // setExactMatch changes it.
      engine.exactMatch = true;
    } catch (SnmpException ex) {}
    ((EngineBase) engine).cancelled = false;
  }

  // Retrieves a value indicating whether to search for the exact OID or the
  // nearest OID.
  public boolean isExactMatch()  {
    return engine.exactMatch;
  }
  // Sets a value indicating whether to search for the exact OID or the
  // nearest OID.
  public void setExactMatch(boolean inExactMatch) throws PelmeLorException  {
    try {
      engine.exactMatch = inExactMatch;
    }catch(SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }
    public int getNodeAccess() {
      return engine.getCurrentAccess();
    }
    public String getNodeDescription() {
      return engine.getCurrentDescription();
    }
    public String getNodeFileName() {
      return engine.getCurrentSourceFiles();
    }
    public String getNodeFullLabel() {
      return engine.getCurrentQualifiedName();
    }
    public String getNodeIndex() {
      return engine.getCurrentIndexes();
    }
    public String getNodeLabel() {
      return engine.getCurrentName();
    }
    public String getNodeModuleName() {
      return engine.getCurrentModuleList();
    }
    public String getNodeOid() {
      return engine.getCurrentOid();
    }
    public int getNodeSubId() {
      return engine.getCurrentSubId();
    }
    public int getNodeSyntax() {
      return engine.getCurrentSyntax();
    }
    public String getNodeSyntaxString() {
      return engine.getCurrentSyntaxText();
    }
    public int getNodeType() {
      return engine.getCurrentKind();
    }
    public String getNodeTypeString() {
      return engine.getCurrentKindName();
    }

    /**
     * runtimeLicense holds a license string set by the caller or fetched by getRuntimeLicense;
     * licenseChecked records that verification succeeded once for this instance.
     */
    private String runtimeLicense = null;
    private boolean licenseChecked = false;
    /**
     * The Class object is resolved by name through class$ on first use and then kept in this
     * static field for every later license call.
     */
    public static java.lang.Class mibbrowserClass;
    
    public String getRuntimeLicense() {
      // A cached non-empty value is returned at once; a null or empty one makes the method ask
      // LicenseManager again on each call.
      if (runtimeLicense != null && runtimeLicense.length() > 0)
        return runtimeLicense;

      try {
          // Any exception from the lookup is ignored, and the one-element int array it is given is
          // discarded, so a failed lookup shows only as an empty string.
          runtimeLicense = EvdeRia.LicenseManager.getLicenseInfo(85,
          mibbrowserClass == null ? mibbrowserClass = class$("pelmelor.Mibbrowser") : mibbrowserClass, new int [1]);
      } catch (Exception e) {}
      return runtimeLicense == null ? "" : runtimeLicense;
    }

    public void setRuntimeLicense(String rtl) {
      // Null or empty input leaves the current value in place. "-" clears it: the first test
      // stores "-", then the second resets the field to null.
      if (rtl != null && rtl.length() > 0)
        runtimeLicense = rtl;
      if ("-".equals(rtl)) {
        runtimeLicense = null;
      }
    }
    public String config(String inCommand) throws PelmeLorException {
      try {
          // The flag is set only after verifyLicenseString returns, so a check that throws runs
          // again on the next call. Once it succeeds, a later setRuntimeLicense has no effect on
          // this instance, because the check is skipped.
          if (!licenseChecked) {
            EvdeRia.LicenseManager.verifyLicenseString(85, mibbrowserClass == null ?
            mibbrowserClass = class$("pelmelor.Mibbrowser") : mibbrowserClass, runtimeLicense);
            licenseChecked = true;
          }
        // The command string goes to getConfigValue as given, and its result is returned
        // unchanged.
        return engine.getConfigValue(inCommand);
      } catch(SnmpException ex) {
        throw new PelmeLorException(ex);
      }
    }

    public void listChildren() throws PelmeLorException {
      try {
          if (!licenseChecked) {
            EvdeRia.LicenseManager.verifyLicenseString(85, mibbrowserClass == null ?
            mibbrowserClass = class$("pelmelor.Mibbrowser") : mibbrowserClass, runtimeLicense);
            licenseChecked = true;
          }
        // listChildren, listSuccessors and listTraps call reportChildren, reportSubtree and
        // reportAllNodes, in that order, and return nothing themselves.
        engine.reportChildren();
      } catch(SnmpException ex) {
        throw new PelmeLorException(ex);
      }
    }

    public void listSuccessors() throws PelmeLorException {
      try {
          if (!licenseChecked) {
            EvdeRia.LicenseManager.verifyLicenseString(85, mibbrowserClass == null ?
            mibbrowserClass = class$("pelmelor.Mibbrowser") : mibbrowserClass, runtimeLicense);
            licenseChecked = true;
          }
        engine.reportSubtree();
      } catch(SnmpException ex) {
        throw new PelmeLorException(ex);
      }
    }

    public void listTraps() throws PelmeLorException {
      try {
          if (!licenseChecked) {
            EvdeRia.LicenseManager.verifyLicenseString(85, mibbrowserClass == null ?
            mibbrowserClass = class$("pelmelor.Mibbrowser") : mibbrowserClass, runtimeLicense);
            licenseChecked = true;
          }
        engine.reportAllNodes();
      } catch(SnmpException ex) {
        throw new PelmeLorException(ex);
      }
    }

    public void loadMib(String inModuleName) throws PelmeLorException {
      try {
          if (!licenseChecked) {
            EvdeRia.LicenseManager.verifyLicenseString(85, mibbrowserClass == null ?
            mibbrowserClass = class$("pelmelor.Mibbrowser") : mibbrowserClass, runtimeLicense);
            licenseChecked = true;
          }
        engine.loadMib(inModuleName);
      } catch(SnmpException ex) {
        throw new PelmeLorException(ex);
      }
    }

    public void reset() throws PelmeLorException {
      try {
          if (!licenseChecked) {
            EvdeRia.LicenseManager.verifyLicenseString(85, mibbrowserClass == null ?
            mibbrowserClass = class$("pelmelor.Mibbrowser") : mibbrowserClass, runtimeLicense);
            licenseChecked = true;
          }
        engine.reset();
      } catch(SnmpException ex) {
        throw new PelmeLorException(ex);
      }
    }

    public void selectNode(String inName) throws PelmeLorException {
      try {
          if (!licenseChecked) {
            EvdeRia.LicenseManager.verifyLicenseString(85, mibbrowserClass == null ?
            mibbrowserClass = class$("pelmelor.Mibbrowser") : mibbrowserClass, runtimeLicense);
            licenseChecked = true;
          }
        engine.selectNode(inName);
      } catch(SnmpException ex) {
        throw new PelmeLorException(ex);
      }
    }

  public void writeObject(java.io.ObjectOutputStream oos) throws java.io.IOException {
  }
  public void readObject(java.io.ObjectInputStream ois) throws java.io.IOException, ClassNotFoundException {
  }

  ///////////////////////////////////////////////////////////////////
  // Fire Events
  public void fireError(int errorCode, String description) {
    // The listener is read into a local variable, so a removeMibbrowserEventListener on another
    // thread cannot null it between the check and the call. The add and remove methods are
    // synchronized; the fire methods are not.
    MibbrowserEventListener listener = eventListener;
    if (listener == null) return;
    MibbrowserErrorEvent e = new MibbrowserErrorEvent(this);
    e.errorCode = errorCode;
    e.description = description;
    try {
      listener.error(e);
    }catch(Throwable t) {
      // Whatever the listener throws is caught as Throwable, given error code -1 and the "External
      // application error" prefix, and recorded on the engine, so it never reaches the engine's
      // caller.
      SnmpException ex = new SnmpException(t, -1, "External application error: " + t.getMessage());
      engine.recordError(ex);
    }
  }
  public void fireImportSymbols(String symbols, String moduleName) {
    MibbrowserEventListener listener = eventListener;
    if (listener == null) return;
    MibbrowserImportSymbolsEvent e = new MibbrowserImportSymbolsEvent(this);
    e.symbols = symbols;
    e.moduleName = moduleName;
    try {
      listener.importSymbols(e);
    }catch(Throwable t) {
      SnmpException ex = new SnmpException(t, -1, "External application error: " + t.getMessage());
        // For non-error events the listener's failure is also passed to its own error handler
        // before the engine records it. fireError skips this step, so an error handler that throws
        // is not called again for its own failure.
        MibbrowserErrorEvent ec = new MibbrowserErrorEvent(this);
        ec.errorCode = ex.errorCode;
        ec.description = ex.getMessage();
        listener.error(ec);
      engine.recordError(ex);
    }
  }
  public void fireMibNode(String nodeLabel, String nodeOid, int nodeType, String nodeTypeString, int nodeSyntax, String nodeSyntaxString, int nodeAccess, String nodeIndex, String nodeParentName, String nodeDescription, String nodeModuleName, String nodeFileName) {
    MibbrowserEventListener listener = eventListener;
    if (listener == null) return;
    // Every argument is copied to the event field of the same name; nothing is checked or
    // converted on the way.
    MibbrowserMibNodeEvent e = new MibbrowserMibNodeEvent(this);
    e.nodeLabel = nodeLabel;
    e.nodeOid = nodeOid;
    e.nodeType = nodeType;
    e.nodeTypeString = nodeTypeString;
    e.nodeSyntax = nodeSyntax;
    e.nodeSyntaxString = nodeSyntaxString;
    e.nodeAccess = nodeAccess;
    e.nodeIndex = nodeIndex;
    e.nodeParentName = nodeParentName;
    e.nodeDescription = nodeDescription;
    e.nodeModuleName = nodeModuleName;
    e.nodeFileName = nodeFileName;
    try {
      listener.mibNode(e);
    }catch(Throwable t) {
      SnmpException ex = new SnmpException(t, -1, "External application error: " + t.getMessage());
        MibbrowserErrorEvent ec = new MibbrowserErrorEvent(this);
        ec.errorCode = ex.errorCode;
        ec.description = ex.getMessage();
        listener.error(ec);
      engine.recordError(ex);
    }
  }
  public void fireTrapNode(String trapName, int specificTrap, String trapEnterprise, String trapVariables, String trapDescription, String trapReferences, String trapModuleName, String trapFileName) {
    MibbrowserEventListener listener = eventListener;
    if (listener == null) return;
    MibbrowserTrapNodeEvent e = new MibbrowserTrapNodeEvent(this);
    e.trapName = trapName;
    e.specificTrap = specificTrap;
    e.trapEnterprise = trapEnterprise;
    e.trapVariables = trapVariables;
    e.trapDescription = trapDescription;
    e.trapReferences = trapReferences;
    e.trapModuleName = trapModuleName;
    e.trapFileName = trapFileName;
    try {
      listener.trapNode(e);
    }catch(Throwable t) {
      SnmpException ex = new SnmpException(t, -1, "External application error: " + t.getMessage());
        MibbrowserErrorEvent ec = new MibbrowserErrorEvent(this);
        ec.errorCode = ex.errorCode;
        ec.description = ex.getMessage();
        listener.error(ec);
      engine.recordError(ex);
    }
  }

  ///////////////////////////////////////////////////////////////////
  // Event Listeners
  synchronized 
  public void addMibbrowserEventListener(MibbrowserEventListener el) throws java.util.TooManyListenersException {
    // Only one listener is kept: adding replaces any earlier listener without notice, and
    // TooManyListenersException is declared but never thrown here.
    eventListener = el;
  }
  synchronized 
  public void removeMibbrowserEventListener(MibbrowserEventListener el) {
    // Removal works only for the same instance that is registered; any other argument, null
    // included, leaves the current listener in place.
    if (eventListener == el)
      eventListener = null;
  }

        /**
         * Looks up a class by name and turns ClassNotFoundException into NoClassDefFoundError, an
         * unchecked error, so the license lookups that call it need not declare a checked
         * exception.
         */
        public static  java.lang.Class class$(String className) {
                try {
                        return java.lang.Class.forName(className);
                }
                catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
        }

}
