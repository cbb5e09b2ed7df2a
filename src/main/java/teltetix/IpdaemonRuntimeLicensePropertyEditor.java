/*
 * Shows the runtime license as text: each getAsText call fetches the license for the Ipdaemon
 * class, stores it as the editor value, and formats it through the base editor; a failed fetch
 * keeps the previous value.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ValueEditor;

/**
 * The license property editor.
 */
public class IpdaemonRuntimeLicensePropertyEditor extends ValueEditor {
  @Override
  public String getAsText() {
    try {
      setValue(LicenseChecker.fetchLicense(12, ((ipdaemonClassCache != null) ? ipdaemonClassCache : (ipdaemonClassCache = loadClass("teltetix.Ipdaemon"))), new int[1]));
    }catch(Exception ex) { }
    return super.getAsText();
  }

  public static Class ipdaemonClassCache;
  public static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }
}
